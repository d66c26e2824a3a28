/*
 * Adds a card view to the home card container on the UI thread, choosing the path by the kind of
 * card. A cover card is stacked on top of whatever the container already holds, sized to the
 * container's measured height when that height is known. An alone card goes through the manager's
 * replacement check, which may refuse it. The success callback runs once the view is in place, and
 * the failure callback runs when the check refuses the card.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.ViewGroup
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class CardViewAddRunnable(
    private val cardView: ICardView,
    private val viewManager: HomeCardViewManager,
    private val callback: (() -> Unit)?,
    private val failCallback: (() -> Unit)?
) : Runnable {
    override fun run() {
        if (cardView is ICoverCardView) {
            // The default wraps content. It is kept when the container has not been measured yet
            // (measured height 0), for example before its first layout pass.
            var params: ViewGroup.LayoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            val frameContainerHeight: Int = viewManager.cardContainer.getMeasuredHeight()
            if (frameContainerHeight > 0) {
                params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    frameContainerHeight
                )
            }
            val targetView = cardView.view
            targetView.layoutParams = params
            // Existing children are not removed, so the cover card becomes the last, topmost
            // child.
            viewManager.cardContainer.addView(targetView)
            CcmLogger.i(HomeCardViewManager.TAG, "卡片展示成功：${cardView.cardStatus}")
            callback?.invoke()
        } else if (cardView is IAloneCardView) {
            // tryReplaceCard also returns true when this card's view is already in the container,
            // so showing the same card again reports success.
            if (viewManager.tryReplaceCard(cardView)) {
                CcmLogger.i(HomeCardViewManager.TAG, "卡片展示成功：${cardView.cardStatus}")
                callback?.invoke()
            } else {
                CcmLogger.w(HomeCardViewManager.TAG, "卡片展示失败：${cardView.cardStatus}")
                failCallback?.invoke()
            }
        }
    }
}

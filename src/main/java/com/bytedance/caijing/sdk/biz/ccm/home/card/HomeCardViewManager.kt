/*
 * Owns the home page card container and decides which card views it holds. showCardView posts a
 * CardViewAddRunnable to the UI thread. That runnable either stacks a cover card or calls
 * tryReplaceCard for an alone card. tryReplaceCard checks priority against the existing alone
 * cards, then clears the container and adds the new view. The lifecycle methods forward home
 * resume, pause and destroy to every child that is an ICardView. The lookup methods scan from the
 * topmost child down.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import android.widget.FrameLayout
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.MainCardView
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool

/**
 * 首页卡片展示管理类。
 */
class HomeCardViewManager(val cardContainer: FrameLayout) : IHomeCardViewManager {

    override fun getCardView(): ICardView? {
        // Scanning from the last child means a card stacked later, such as a cover card, is
        // returned before the cards beneath it.
        for (i in cardContainer.childCount - 1 downTo 0) {
            val card = cardContainer.getChildAt(i)
            if (card is ICardView) return card
        }
        return null
    }

    override fun onResume() {
        for (i in cardContainer.childCount - 1 downTo 0) {
            val card = cardContainer.getChildAt(i)
            if (card is ICardView) card.onHomeResume()
        }
    }

    override fun onPause() {
        for (i in cardContainer.childCount - 1 downTo 0) {
            val card = cardContainer.getChildAt(i)
            if (card is ICardView) card.onHomePause()
        }
    }

    override fun onDestroy() {
        for (i in cardContainer.childCount - 1 downTo 0) {
            val card = cardContainer.getChildAt(i)
            if (card is ICardView) card.onHomeDestroy()
        }
    }

    override fun getMainCardView(): MainCardView? {
        for (i in cardContainer.childCount - 1 downTo 0) {
            val card = cardContainer.getChildAt(i)
            if (card is MainCardView) return card
        }
        return null
    }

    /**
     * 尝试替换当前的 Alone 类型卡片。
     * 若待替换卡片已在容器中则直接返回；
     * 若当前卡片为 Error 且待替换卡片优先级大于当前卡片则替换；
     * 若当前卡片为非 Error 且待替换卡片优先级大于等于当前卡片则替换。
     *
     * @return 是否已替换卡片
     */
    fun tryReplaceCard(card: ICardView): Boolean {
        // Counts as success and leaves the other children untouched.
        if (cardContainer.indexOfChild(card.view) >= 0) {
            return true
        }
        // Cards that skip the check replace the current content whatever their priority.
        if (card is IAloneCardView && !card.skipPriorityCheck()) {
            for (i in cardContainer.childCount - 1 downTo 0) {
                val old = cardContainer.getChildAt(i)
                if (old is IAloneCardView) {
                    if (old is IErrorStatusCardView) {
                        // Example with an old card of priority 5: if the old card is an error
                        // card, a new card of 5 is refused and 6 passes. If it is not an error
                        // card, 5 already passes. A single failed comparison against any alone
                        // child refuses the whole replacement.
                        if (card.getPriority() > old.getPriority()) continue
                    } else {
                        if (card.getPriority() >= old.getPriority()) continue
                    }
                    CJLogger.w(TAG, "优先级比对失败，不允许替换卡片")
                    return false
                }
            }
        }
        // Every child is removed, including cover cards and non-card views, but only ICardView
        // children get onRemoved. Walking backwards keeps the remaining indexes valid while
        // removing.
        for (i in cardContainer.childCount - 1 downTo 0) {
            val old = cardContainer.getChildAt(i)
            if (old != null) {
                cardContainer.removeView(old)
                if (old is ICardView) old.onRemoved()
            }
        }
        val targetView = card.view
        cardContainer.addView(targetView)
        return true
    }

    override fun showCardView(card: ICardView, callback: (() -> Unit)?, failCallback: (() -> Unit)?) {
        // The result reaches the caller only through the callbacks, after the posted runnable
        // runs.
        CJPool.runOnUIThread(CardViewAddRunnable(card, this, callback, failCallback))
    }

    companion object {
        internal const val TAG = "CcmHomeCardViewManager"
    }
}

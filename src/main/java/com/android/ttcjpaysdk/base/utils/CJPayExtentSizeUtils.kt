/*
 * Enlarges a view's touch target by giving its parent a TouchDelegate built from the view's hit
 * rectangle plus margins.
 */
package com.android.ttcjpaysdk.base.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object CJPayExtentSizeUtils {
    /**
     * Widens the tap area of [view] by [extra] pixels (left, top, right, bottom) through a
     * TouchDelegate on its parent, once the parent is laid out. The parent keeps one delegate, so
     * the last view widened in it wins.
     */
    @JvmStatic
    fun expendTouchArea(view: View?, extra: IntArray) {
        val parent = view?.parent as? View ?: return
        // Posted so getHitRect reads laid-out bounds; before layout the rectangle would be all
        // zeros.
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            // Missing entries count as 0, so an array of just {20} widens only the left side, by
            // 20 px.
            rect.left -= extra.getOrElse(0) { 0 }
            rect.top -= extra.getOrElse(1) { 0 }
            rect.right += extra.getOrElse(2) { 0 }
            rect.bottom += extra.getOrElse(3) { 0 }
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }
}

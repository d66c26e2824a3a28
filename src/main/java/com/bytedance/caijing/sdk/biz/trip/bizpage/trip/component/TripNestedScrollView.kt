/*
 * A scroll view that stops claiming drag gestures while any view in its own tree that implements
 * IScrollViewIntercepted reports canScroll() as false. On each move event, onInterceptTouchEvent
 * asks canScrollRecursively(this) to walk the view tree, and it defers to NestedScrollView only
 * when no view vetoes.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView

class TripNestedScrollView : NestedScrollView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Moves are not intercepted while some descendant refuses to let the scroll view scroll
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_MOVE && !canScrollRecursively(this)) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Depth-first walk that returns false at the first veto and true otherwise. Leaves that are
     * not ViewGroups count as scrollable. For example, scroll view > LinearLayout > a child whose
     * canScroll() is false gives false.
     */
    fun canScrollRecursively(view: View): Boolean {
        if (view is IScrollViewIntercepted && !view.canScroll()) {
            return false
        }
        if (view !is ViewGroup) {
            return true
        }
        for (i in 0 until view.childCount) {
            val childView: View = view.getChildAt(i)
            if (childView is IScrollViewIntercepted && !childView.canScroll()) {
                return false
            }
            if (!canScrollRecursively(childView)) {
                return false
            }
        }
        return true
    }

    interface IScrollViewIntercepted {
        fun canScroll(): Boolean
    }
}

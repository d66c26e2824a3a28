/*
 * A NestedScrollView that stops intercepting drag moves when any view in its tree, itself
 * included, implements IScrollViewIntercepted and refuses parent interception, so that view keeps
 * the gesture.
 */
package com.android.ttcjpaysdk.trip.bizpage.trip.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView

class TripNestedScrollView(context: Context, attrs: AttributeSet) :
    NestedScrollView(context, attrs) {

    // Move events are not intercepted while any descendant opts out.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_MOVE && !canInterceptTouch(this)) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Depth-first walk that returns false at the first refusing view; a non-group view that does
     * not refuse ends its branch as true. The walk runs on every move event.
     */
    private fun canInterceptTouch(view: View): Boolean {
        if (view is IScrollViewIntercepted && !view.allowParentIntercept()) {
            return false
        }
        if (view !is ViewGroup) {
            return true
        }
        for (i in 0 until view.childCount) {
            val childView = view.getChildAt(i)
            if (childView is IScrollViewIntercepted && !childView.allowParentIntercept()) {
                return false
            } else if (!canInterceptTouch(childView)) {
                return false
            }
        }
        return true
    }

    interface IScrollViewIntercepted {
        fun allowParentIntercept(): Boolean
    }
}

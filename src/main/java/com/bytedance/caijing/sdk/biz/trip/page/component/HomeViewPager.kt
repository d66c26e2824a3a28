/*
 * Wraps ViewPager so that every page change jumps without animation, since both setCurrentItem
 * overloads pass false for smoothScroll, and so that user swiping works only while swipeEnabled is
 * true.
 */
package com.bytedance.caijing.sdk.biz.trip.page.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HomeViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    public var swipeEnabled = false

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The && short-circuits, so the pager neither intercepts nor handles touches while
        // disabled, leaving them to its children.
        return swipeEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return swipeEnabled && super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }
}

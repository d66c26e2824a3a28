/*
 * ViewPager that always changes pages instantly: both setCurrentItem overloads force smoothScroll
 * off. While swipeEnabled is false, which is the default, it neither intercepts nor consumes
 * touches, so pages change only from code.
 */
package com.android.ttcjpaysdk.trip.page.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HomeViewPager@JvmOverloads constructor(context: Context, attrs: AttributeSet): ViewPager(context, attrs) {


    var swipeEnabled = false

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeEnabled) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (swipeEnabled) super.onTouchEvent(ev) else false
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, false)
    }

}

package com.android.ttcjpaysdk.base.framework.container.behavior

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

class DraggableBehavior(context: Context) {

    // Reads screen and status bar heights from the given context at construction: a page is
    // dragged down at most this far.
    private val maxDrag = CJPayBasicUtils.getScreenHeight(context) - CJPayBasicUtils.getStatusBarHeight(context)

    /**
     * Wraps view in a layout that lets it be dragged down by a vertical swipe (once the view cannot
     * scroll up any more) and springs it back on release. Null gives null.
     */
    fun attachDragBehaviorBase(view: View?): View? = view?.let { DragLayout(it) }

    @SuppressLint("ViewConstructor", "ClickableViewAccessibility")
    inner class DragLayout(val target: View) : FrameLayout(target.context) {
        private val touchSlop = ViewConfiguration.get(target.context).scaledTouchSlop
        private var downY = 0f
        private var dragging = false

        init {
            addView(target, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> { downY = ev.rawY; dragging = false }
                MotionEvent.ACTION_MOVE ->
                    if (ev.rawY - downY > touchSlop && !target.canScrollVertically(-1)) dragging = true
            }
            return dragging
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            when (ev.actionMasked) {
                MotionEvent.ACTION_MOVE -> target.translationY = (ev.rawY - downY).coerceIn(0f, maxDrag.toFloat())
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    target.animate().translationY(0f).start()
                }
            }
            return true
        }
    }
}

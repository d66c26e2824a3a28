/*
 * Registers a global layout listener in its constructor and keeps the last keyboard height, so
 * callers can read that height or be told when it changes.
 */
package com.android.ttcjpaysdk.thirdparty.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the soft keyboard of [activity]'s window: its height is the part of the window the
 * visible frame leaves at the bottom. A listener set with [setOnKeyboardChangeListener] is told of
 * each change (shown, height).
 */
class CJKeyboardChangeHelper(activity: Activity) {
    private val decorView: View = activity.window.decorView
    private var listener: ((Boolean, Int) -> Unit)? = null

    var keyboardHeight: Int = 0
        private set

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        decorView.getWindowVisibleDisplayFrame(frame)
        // A decor view 2000 px tall whose visible frame ends at 1200 gives a height of 800; a
        // negative gap counts as 0.
        val height = (decorView.height - frame.bottom).coerceAtLeast(0)
        // Only changes reach the listener, so repeated layouts at the same height send nothing.
        if (height != keyboardHeight) {
            keyboardHeight = height
            listener?.invoke(height > 0, height)
        }
    }

    init {
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun setOnKeyboardChangeListener(listener: (isShow: Boolean, keyboardHeight: Int) -> Unit) {
        this.listener = listener
    }
}

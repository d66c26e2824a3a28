/*
 * Wraps one CJNumKeyboardView, created lazily by initKeyboard, and forwards its digit and delete
 * keys to a listener held in a field. The listener is read at each key press, so setOnKeyListener
 * may be called before or after initKeyboard. While the listener is null, key presses are dropped.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.ui.component.keyboard.CJNumKeyboardView

/** The password keyboard (digits and delete) of the SDK's password pages. */
class TalkbackKeyboardNoiseReductionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var keyboard: CJNumKeyboardView? = null
    private var listener: KeyboardWidgetHelper.KeyboardListener? = null

    /** Lays out the keys; typing goes to the listener set by [setOnKeyListener]. */
    fun initKeyboard() {
        // Repeat calls return here, so only one keyboard is ever added.
        if (keyboard != null) return
        keyboard = CJNumKeyboardView(context).also { view ->
            view.setOnKeyListener(object : CJNumKeyboardView.OnKeyListener {
                override fun onInput(keyNum: String) {
                    listener?.onInput(keyNum)
                }

                override fun onDelete() {
                    listener?.onDelete()
                }

                // The confirm key is ignored; only digits and delete are passed on.
                override fun onConfirm() {}
            })
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnKeyListener(listener: KeyboardWidgetHelper.KeyboardListener?) {
        this.listener = listener
    }
}

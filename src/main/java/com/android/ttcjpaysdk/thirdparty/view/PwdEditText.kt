/*
 * Adapts the base password field's own completion listener to OnPwdInputListener, whose result is
 * a nullable string.
 */
package com.android.ttcjpaysdk.thirdparty.view

import android.content.Context
import android.util.AttributeSet
import com.android.ttcjpaysdk.base.ui.component.input.BasePwdEditText

/** The six-digit password field of the pay pages; the complete password goes to [OnPwdInputListener]. */
open class PwdEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BasePwdEditText(context, attrs) {

    interface OnPwdInputListener {
        fun onComplete(result: String?)
    }

    /**
     * Wraps the listener so that the base field calls it with the complete password; a null
     * listener clears the base field's listener.
     */
    fun setOnTextInputListener(listener: OnPwdInputListener?) {
        setOnTextInputListener(listener?.let { target ->
            object : OnTextInputListener {
                override fun onComplete(pwd: String) = target.onComplete(pwd)
            }
        })
    }
}

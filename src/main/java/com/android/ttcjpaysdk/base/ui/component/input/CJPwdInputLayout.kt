/*
 * Wraps a BasePwdEditText and an error tip inflated from a layout. A number keyboard drives the
 * field through appendInput and deleteInput, which edit the field's Editable directly. Because of
 * that, the field's own watcher still reports completion to the listener passed in through
 * setOnTextInputListener. setInputMode chooses whether tapping the field brings up the system
 * keyboard.
 */
package com.android.ttcjpaysdk.base.ui.component.input

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.ui.CJPayInputKeyboardHelper

/**
 * Payment password input: the boxed password field and an error tip under it. Digits come from a
 * number keyboard through appendInput/deleteInput (input mode 0) or from the system keyboard (mode 1).
 */
class CJPwdInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val pwdEditText: BasePwdEditText
    private val errorTipView: TextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.cj_pay_std_pwd_input_layout, this)
        pwdEditText = findViewById(R.id.cj_pay_pwd_edit_text)
        errorTipView = findViewById(R.id.cj_pay_pwd_input_error_tip)
    }

    /** 0: the number keyboard feeds the field and the system keyboard stays hidden; 1: the system keyboard. */
    fun setInputMode(mode: Int) {
        val useSystemKeyboard = mode == 1
        // In mode 0 focus alone does not raise the system keyboard and the click listener is
        // removed; any value other than 1 acts as mode 0.
        pwdEditText.showSoftInputOnFocus = useSystemKeyboard
        pwdEditText.setOnClickListener(if (useSystemKeyboard) OnClickListener {
            it.requestFocus()
            CJPayInputKeyboardHelper.showSystemKeyboard(context, it)
        } else null)
    }

    fun setOnTextInputListener(listener: BasePwdEditText.OnTextInputListener?) {
        pwdEditText.setOnTextInputListener(listener)
    }

    /** Adds a digit unless the password is full, hides the error tip, and returns the password so far. */
    fun appendInput(input: String): String {
        val text = pwdEditText.text ?: return ""
        // The length check comes before the append, so at pwdLength digits nothing is added;
        // appending the last digit runs the field's watcher and onComplete before this method
        // returns.
        if (text.length < pwdEditText.pwdLength) text.append(input)
        // Any call hides an earlier error, even when the password was already full and nothing was
        // added.
        errorTipView.visibility = View.GONE
        return text.toString()
    }

    /** Removes the last digit and returns the password so far. */
    fun deleteInput(): String {
        val text = pwdEditText.text ?: return ""
        // An empty password stays empty and returns an empty string.
        if (text.isNotEmpty()) text.delete(text.length - 1, text.length)
        return text.toString()
    }

    fun clearInput() {
        // Leaves the error tip as it is; only appendInput or a null or empty message hides it.
        pwdEditText.text?.clear()
    }

    fun setPwdInputErrorTipView(message: String?) {
        errorTipView.text = message
        // A null or empty message hides the tip line.
        errorTipView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

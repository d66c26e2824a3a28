/*
 * Shows one verify step handed over by DyVerifyCenter. onCreate asks the center for the current
 * method and picks the screen by the type of its bean. Password and SMS steps share the input
 * field and the number keyboard, and a full input goes to the center through submit. Popup steps
 * hide the input and show a dialog whose buttons the center interprets. The submitting flag is
 * shared by the keyboard and submit, so no second input goes out while one is pending.
 */
package com.android.ttcjpaysdk.verify.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.android.ttcjpaysdk.base.ui.component.input.BasePwdEditText
import com.android.ttcjpaysdk.base.ui.component.input.CJPwdInputLayout
import com.android.ttcjpaysdk.base.ui.component.keyboard.CJNumKeyboardView
import com.android.ttcjpaysdk.verify.base.DyVerifyCenter
import com.android.ttcjpaysdk.verify.data.DyVerifyMsg
import com.android.ttcjpaysdk.verify.data.DyVerifyPassword
import com.android.ttcjpaysdk.verify.data.DyVerifyPopup
import com.android.ttcjpaysdk.verify.data.PopupButtonInfo

/**
 * The verify page of [DyVerifyCenter]: the password or SMS code input with the number keyboard, or
 * the verify popup. Leaving it cancels the verify.
 */
class CJPayDyVerifyActivity : BaseActivity() {

    private var pwdInputLayout: CJPwdInputLayout? = null
    private var submitting = false

    override fun getLayout(): Int = R.layout.cj_pay_dy_verify_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no method to show, the page finishes at once and none of the views below are set
        // up.
        val method = DyVerifyCenter.attachPage(this)
        if (method == null) {
            finish()
            return
        }
        // The close button goes through onBackPressed, so it cancels the verify the same way the
        // back key does.
        findViewById<View>(R.id.cj_pay_dy_verify_close).setOnClickListener { onBackPressed() }
        val title = findViewById<TextView>(R.id.cj_pay_dy_verify_title)
        val subtitle = findViewById<TextView>(R.id.cj_pay_dy_verify_subtitle)
        when (val bean = method.bean) {
            is DyVerifyPassword -> {
                // A blank server title falls back to the local string; for example "" or "  "
                // shows the default.
                title.text = bean.title.ifBlank { getString(R.string.cj_pay_dy_verify_pwd_title) }
                subtitle.viewGone()
                initInput()
            }
            is DyVerifyMsg -> {
                title.text = bean.title_text.ifBlank { getString(R.string.cj_pay_dy_verify_sms_title) }
                subtitle.text = getString(R.string.cj_pay_dy_verify_sms_sent, bean.mobile_mask)
                initInput()
            }
            is DyVerifyPopup -> {
                findViewById<View>(R.id.cj_pay_dy_verify_panel).viewGone()
                findViewById<View>(R.id.cj_pay_dy_verify_keyboard).viewGone()
                showPopup(bean)
            }
        }
    }

    private fun initInput() {
        val input = findViewById<CJPwdInputLayout>(R.id.cj_pay_dy_verify_pwd_input)
        pwdInputLayout = input
        input.setInputMode(0)
        input.setOnTextInputListener(object : BasePwdEditText.OnTextInputListener {
            override fun onComplete(pwd: String) = submit(pwd)
        })
        // Keys are dropped while a submit is pending, so the field can't change under the answer
        // that will clear it.
        findViewById<CJNumKeyboardView>(R.id.cj_pay_dy_verify_keyboard).setOnKeyListener(object : CJNumKeyboardView.OnKeyListener {
            override fun onInput(keyNum: String) {
                if (!submitting) input.appendInput(keyNum)
            }

            override fun onDelete() {
                if (!submitting) input.deleteInput()
            }

            // The confirm key does nothing: submission starts only when the input layout reports a
            // complete entry through onComplete.
            override fun onConfirm() {}
        })
    }

    /** A wrong input clears the field and shows the tries left; every other answer ends the page. */
    private fun submit(input: String) {
        if (submitting) return
        submitting = true
        // The answer clears the flag and the field, then shows the tries left; for example
        // remainCount 2 gives the remain text with 2, while 0 or less shows the returned message
        // instead.
        DyVerifyCenter.submitInput(input) { remainCount, msg ->
            submitting = false
            pwdInputLayout?.clearInput()
            pwdInputLayout?.setPwdInputErrorTipView(
                if (remainCount > 0) getString(R.string.cj_pay_dy_verify_input_error_remain, remainCount) else msg
            )
        }
    }

    private fun showPopup(popup: DyVerifyPopup) {
        // A single-button popup uses button_single; otherwise it uses forward then backward and
        // drops any with a blank label, so the first remaining one becomes the primary button.
        val buttons = if (popup.isSingleDialog()) listOf(popup.button_single)
        else listOf(popup.button_forward, popup.button_backward).filter { it.label.isNotBlank() }
        // The main content and each list line are joined one per line, with blanks skipped; for
        // example "A" with list ["", "B"] gives "A\nB".
        val content = (listOf(popup.content) + popup.content_list.map { it.text }).filter { it.isNotBlank() }.joinToString("\n")
        // The dialog is not cancelable, so the popup can only be left through one of its buttons.
        CJPayStdUIDialog.Builder(this)
            .setTitle(popup.title)
            .setContent(content)
            .setCancelable(false)
            .setOperations(buttons[0].label, buttons.getOrNull(1)?.label, object : CJPayStdUIDialog.DialogOpListener {
                override fun onPrimaryOpClick() = onPopupButton(buttons[0])
                override fun onSecondaryOpClick() = onPopupButton(buttons[1])
            })
            .build()
            .show()
    }

    private fun onPopupButton(button: PopupButtonInfo) {
        // The center decides what the button means. The page only adds the link case: it opens the
        // URL in an H5 page when the H5 service is registered and the URL is not blank.
        val value = DyVerifyCenter.onPopupButton(button)
        if (value == PopupButtonInfo.DyPopupValue.LINK && button.url.isNotBlank()) {
            CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)
                ?.startH5(H5ParamBuilder().apply {
                    context = this@CJPayDyVerifyActivity
                    url = button.url
                })
        }
    }

    override fun onBackPressed() {
        DyVerifyCenter.cancel()
        super.onBackPressed()
    }
}

/*
 * Builds the password input view of the password pre-verify and turns user actions into listener
 * calls. The init block stacks the page text, the password field and the forgot-password text in
 * one vertical layout, forwards the first typed digit and the completed password, and wires the
 * forgot-password click. Server feedback comes back through setErrorTip, setPageDesc,
 * setForgetPwdInfo and showPwdError; showPwdError maps the dialog's button actions onto the same
 * listener, and reset returns the view to its starting state.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.wrapper

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.settings.utils.CJPayForgetPasswordUtils
import com.android.ttcjpaysdk.base.ui.component.input.BasePwdEditText
import com.android.ttcjpaysdk.base.ui.component.input.CJPwdInputLayout
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.thirdparty.data.ForgetPwdInfo
import com.android.ttcjpaysdk.thirdparty.verify.params.VerifyForgetPwdParams
import org.json.JSONObject

/**
 * The password input of the home page's password pre-verify: the page text (e.g. tries left), the
 * six-digit field with its error tip, and the "forgot password" entry. A full password goes to
 * [OnActionListener.verifyPwdByServer]; the server's error dialog ([showPwdError]) offers the other
 * ways to verify.
 */
class UnifyPreVerifyPwdWrapper(private val context: Context, private val params: GetParams) {
    /**
     * Read again at each forgot-password click, so values that change between clicks take effect.
     */
    interface GetParams {
        fun getExtJson(): JSONObject
        fun getForgetPwdParams(): VerifyForgetPwdParams?
        fun getMerchantId(): String?
        fun getAppId(): String?
    }

    interface OnActionListener {
        /** The field went from empty to holding a digit ([isInput] true). */
        fun onPwdFirstInput(isInput: Boolean)
        fun onBioTypeSelected(bioType: String, popSource: String)
        fun onFaceClick(popSource: String)
        fun onSmsClick(popSource: String)
        fun verifyPwdByServer(pwd: String)
        fun onChangePayMethod(data: JSONObject)
        fun onForgetClick()
    }

    /** The input part: the password field and the forgot-password text under it. */
    class InputLayout(context: Context) {
        val pwdInput = CJPwdInputLayout(context)
        val forgetView = TextView(context).apply { text = DEFAULT_FORGET_TEXT }
        val forgetPwdText: String
            get() = forgetView.text.toString()
    }

    /**
     * Nullable: with no listener set, typing, dialog buttons and the forgot-password click have no
     * outward effect, though a dialog still closes.
     */
    var onActionListener: OnActionListener? = null
    val inputLayout = InputLayout(context)
    val pageDescView = TextView(context)
    /**
     * Assigned in init after inputLayout and pageDescView, whose initializers run first because
     * they are declared above; that order lets the layout add them as children.
     */
    val view: View
    private var forgetPwdInfo: ForgetPwdInfo? = null

    /** The error dialog the server asked for, while it shows. */
    var errorDialog: CJPayCommonDialog? = null
        private set

    init {
        view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(pageDescView)
            addView(inputLayout.pwdInput)
            addView(inputLayout.forgetView)
        }
        // Hidden until setPageDesc receives a non-empty text.
        pageDescView.visibility = View.GONE
        inputLayout.pwdInput.setInputMode(1)
        inputLayout.pwdInput.pwdEditText.addTextChangedListener(object : TextWatcher {
            // Length before each edit. Only an edit from zero characters to one or more sends
            // onPwdFirstInput(true): "" to "5" fires, "5" to "57" does not, and deleting never
            // does.
            private var before = 0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                before = s?.length ?: 0
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (before == 0 && !s.isNullOrEmpty()) onActionListener?.onPwdFirstInput(true)
            }
        })
        inputLayout.pwdInput.setOnTextInputListener(object : BasePwdEditText.OnTextInputListener {
            override fun onComplete(pwd: String) {
                onActionListener?.verifyPwdByServer(pwd)
            }
        })
        inputLayout.forgetView.setOnClickListener { onForgetPwd("forget_pwd") }
    }

    /** Forgot password: face verify when the server recommends it, else the forgot-password page. */
    private fun onForgetPwd(popSource: String) {
        onActionListener?.onForgetClick()
        // True only when the button info exists and recommends face; a missing forget-pwd params
        // object counts as not recommended.
        val recommendFace = params.getForgetPwdParams()?.getForgetPwdBtnInfo()?.isRecommendFacePay() == true
        if (recommendFace || forgetPwdInfo?.action == "forget_pwd_verify") {
            onActionListener?.onFaceClick(popSource)
        } else {
            CJPayForgetPasswordUtils.queryForgetPasswordConfig(params.getAppId(), params.getMerchantId(), context, "pre_verify_pwd")
        }
    }

    /** Shows [tip] under the field ([show] false hides it); the typed password is cleared for a new try. */
    fun setErrorTip(tip: String, show: Boolean) {
        inputLayout.pwdInput.setPwdInputErrorTipView(if (show) tip else null)
        // Clears the field whether the tip shows or hides, so every error tip and every reset
        // leave an empty field.
        inputLayout.pwdInput.clearInput()
    }

    fun setForgetPwdInfo(info: ForgetPwdInfo?) {
        forgetPwdInfo = info
        // A null info and an empty desc both fall back to DEFAULT_FORGET_TEXT, so the entry never
        // shows a blank text.
        inputLayout.forgetView.text = info?.desc?.takeIf { it.isNotEmpty() } ?: DEFAULT_FORGET_TEXT
    }

    fun setPageDesc(desc: String) {
        pageDescView.text = desc
        pageDescView.visibility = if (desc.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The server's dialog after a wrong password: {title, content, buttons: [{desc, action}]}, the first
     * button on the left. Actions: "face", "sms", "finger" (the other verify ways), "change_pay_method",
     * "forget"; any other action only closes the dialog for another try. [popSource] says which error
     * opened it.
     */
    fun showPwdError(pop: JSONObject, popSource: String) {
        // With a context that is not an Activity, or an Activity that is finishing, no dialog is
        // shown and errorDialog keeps its previous value.
        val activity = context as? Activity ?: return
        if (activity.isFinishing) return
        val buttons = pop.optJSONArray("buttons")
        val left = buttons?.optJSONObject(0)
        val right = buttons?.optJSONObject(1)
        val dialog = CJPayCommonDialog(activity)
        // Every button closes the dialog before acting; an unknown or missing action, or a missing
        // button object, only closes it.
        fun click(button: JSONObject?) = View.OnClickListener {
            dialog.dismiss()
            when (button?.optString("action")) {
                "face" -> onActionListener?.onFaceClick(popSource)
                "sms" -> onActionListener?.onSmsClick(popSource)
                "finger" -> onActionListener?.onBioTypeSelected("FINGER", popSource)
                "change_pay_method" -> onActionListener?.onChangePayMethod(pop)
                "forget" -> onForgetPwd(popSource)
            }
        }
        // With one button, its text and listener go in the third slot and the first two stay null;
        // with two, left and right fill the first two slots. Example: buttons [{desc "Retry",
        // action "retry"}, {desc "Face", action "face"}] gives a Retry that only closes and a Face
        // that calls onFaceClick(popSource).
        if (right == null) {
            dialog.setTexts(pop.optString("title"), pop.optString("content"), null, null, left?.optString("desc"))
            dialog.setListeners(null, null, click(left))
        } else {
            dialog.setTexts(pop.optString("title"), pop.optString("content"), left?.optString("desc"), right.optString("desc"), null)
            dialog.setListeners(click(left), click(right), null)
        }
        errorDialog = dialog
        dialog.show()
    }

    /** Back to an empty field with no tip or dialog. */
    fun reset() {
        // Dismisses only a dialog that is still showing, then drops the reference in every case.
        errorDialog?.takeIf { it.isShowing }?.dismiss()
        errorDialog = null
        setErrorTip("", false)
    }

    private companion object {
        const val DEFAULT_FORGET_TEXT = "忘记密码"
    }
}

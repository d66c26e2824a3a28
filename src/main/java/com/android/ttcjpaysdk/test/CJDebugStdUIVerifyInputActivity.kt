/*
 * Debug screen that shows the password and SMS code input layouts and feeds the password layout
 * from a key view. onCreate reads an integer "style" from the JSON in the "params" query parameter
 * of the "schema" extra, then picks which inputs to set up. Key presses append to or delete from
 * the password layout. The SMS layout runs a 60-second resend countdown that restarts whenever the
 * acquire button is clicked.
 */
package com.android.ttcjpaysdk.test

import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.ui.component.input.BasePwdEditText
import com.android.ttcjpaysdk.base.ui.component.input.CJPwdInputLayout
import com.android.ttcjpaysdk.base.ui.component.input.CJSmsCodeInputLayout
import com.android.ttcjpaysdk.base.ui.component.keyboard.CJNumKeyboardView
import com.android.ttcjpaysdk.base.utils.CJPayDebouncingOnClickListener
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import org.json.JSONObject

class CJDebugStdUIVerifyInputActivity : BaseActivity() {

    companion object {

    }

    private var pwdInputLayout: CJPwdInputLayout? = null
    private var smsInputLayout: CJSmsCodeInputLayout? = null
    private var numKeyboardView: CJNumKeyboardView? = null
    /**
     * Stays 0 when the schema is missing or cannot be parsed, which selects the layout with both
     * inputs.
     */
    private var style = 0
    private var schema = ""

    override fun getLayout(): Int {
        return R.layout.cj_pay_stdui_verify_input_test_layout
    }

    /**
     * Ticks once per second for 60 seconds. Seconds are truncated by integer division, so 42,500
     * ms left shows 42. onFinish then re-enables resending with 0.
     */
    private fun startSmsCountDownTimer() {
        object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val time = millisUntilFinished / 1000
                runOnUiThread {
                    smsInputLayout?.updateReacquireSmsCode(false, time.toInt())
                }
            }

            override fun onFinish() {
                runOnUiThread {
                    smsInputLayout?.updateReacquireSmsCode(true, 0)
                }
            }
        }.start()
    }

    /**
     * The key view is hidden because it only drives the password layout. The SMS layout takes
     * input through its own focus instead.
     */
    private fun requestSmsFocus() {
        smsInputLayout?.requestInputFocus(this)
        numKeyboardView?.viewGone()
    }

    /**
     * numKeyboardView is only assigned here. In style 1 it stays null, so requestSmsFocus's
     * viewGone does nothing.
     */
    private fun initPwdInputView() {
        pwdInputLayout = findViewById(R.id.cj_pay_pwd_input_layout)
        pwdInputLayout?.apply {
            viewVisible()
            setInputMode(0)
            setOnTextInputListener(object : BasePwdEditText.OnTextInputListener {
                override fun onComplete(pwd: String) {

                }

            })
        }
        numKeyboardView = findViewById(R.id.cj_pay_test_num_keyboard_view)
        numKeyboardView?.apply {
            viewVisible()
            setOnKeyListener(object: CJNumKeyboardView.OnKeyListener{
                override fun onInput(keyNum: String) {
                    pwdInputLayout?.let {
                        it.appendInput(keyNum)
                    }
                }

                override fun onDelete() {
                    pwdInputLayout?.deleteInput()
                }

                override fun onConfirm() {

                }
            })
        }


    }

    /**
     * requestFocus is true only for style 1, where the SMS layout is the sole input.
     */
    private fun initSmsInputView(requestFocus: Boolean) {
        smsInputLayout = findViewById(R.id.cj_pay_sms_code_input_layout)
        smsInputLayout?.viewVisible()
        smsInputLayout?.configureInput(object : CJSmsCodeInputLayout.OnInputListener {
            override fun onFirstTextInput() {
            }

            override fun onTextChanged(start: Int, count: Int) {
            }
        }, 0, "")
        smsInputLayout?.setSmsCodeAgreementJumpListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ViewEventTracker.onViewClick(v)
            }

        })
        startSmsCountDownTimer()
        if (requestFocus) {
            requestSmsFocus()
        }
        // Sets the resend state to enabled with 60 before the timer's ticks switch it to the
        // counting state.
        smsInputLayout?.updateReacquireSmsCode(true, 60)
        smsInputLayout?.setOnClickListener {
            ViewEventTracker.onViewClick(it)
            requestSmsFocus()
        }
        // The debouncing listener keeps quick repeated clicks from restarting the countdown more
        // than once.
        smsInputLayout?.setSmsCodeAcquireClickListener(object : CJPayDebouncingOnClickListener() {
            override fun doClick(v: View?) {
                startSmsCountDownTimer()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        supportMultipleTheme()
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.default_style_button)
        val bundle = intent.extras
        schema = bundle?.getString("schema") ?: ""
        // Without a schema nothing is parsed, and style keeps its default of 0.
        if(schema.isNotEmpty()){
            val data = Uri.parse(schema).getQueryParameter("params") ?: ""
            var jsonObject = JSONObject()
            // A missing or malformed "params" value makes the JSONObject constructor throw. The
            // catch only logs it, so style keeps its previous value.
            try {
                jsonObject = JSONObject(data)
                style = jsonObject.optInt("style", 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // For example, params {"style":1} gives SMS input only, with focus, and {"style":2} gives
        // password input only. 0 and any other number show both inputs.
        when (style) {
            0 -> {
                initPwdInputView()
                initSmsInputView(false)
            }
            1 -> {
                initSmsInputView(true)
            }
            2 -> {
                initPwdInputView()
            }
            else -> {
                initPwdInputView()
                initSmsInputView(false)
            }
        }
    }
}

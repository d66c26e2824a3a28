/*
 * Shows a native dialog with the sign status, the result text and one button, stacked and centred.
 * The button logs a click event and dismisses the dialog. Every dismissal, from the button or from
 * back, runs closeCallBackListener through the dismiss listener. Showing the dialog logs an
 * impression carrying sign_status.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJSignResultPageBean

/**
 * The native sign result page: the status text, the result text and the button. The button (or
 * back) closes it and runs [closeCallBackListener]; [dotRecorder] gets the page events.
 */
class CJPaySignCompletePage(
    val resultBean: CJSignResultPageBean,
    context: Context,
    theme: Int = 0,
    val modalPluginShow: Boolean = false,
    val closeCallBackListener: (() -> Unit)? = null,
    val dotRecorder: ((String, Map<String, String>) -> Unit)? = null,
) : Dialog(context) {
    val statusView = TextView(context)
    val resultView = TextView(context)
    val button = Button(context)

    init {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        statusView.text = resultBean.sign_status_desc
        resultView.text = resultBean.sign_result_desc
        // An empty button text from the answer falls back to "OK", so the button is never blank.
        button.text = resultBean.button_text.ifEmpty { "OK" }
        root.addView(statusView)
        root.addView(resultView)
        root.addView(button)
        setContentView(root)
        button.setOnClickListener {
            // Logs the text the button actually shows, so the fallback label is reported when it
            // was used.
            dotRecorder?.invoke("wallet_withhold_open_result_page_click", mapOf("button_name" to button.text.toString()))
            dismiss()
        }
        setOnShowListener { dotRecorder?.invoke("wallet_withhold_open_result_page_imp", mapOf("status" to resultBean.sign_status)) }
        // Tied to dismissal and not to the button, so the close callback also runs when back
        // closes the dialog.
        setOnDismissListener { closeCallBackListener?.invoke() }
    }
}

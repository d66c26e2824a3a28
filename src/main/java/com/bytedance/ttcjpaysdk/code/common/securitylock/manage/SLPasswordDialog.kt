/*
 * Shows a numeric password prompt and reports either the typed text or a cancel, once per way of
 * leaving the dialog.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.manage

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import com.bytedance.ttcjpaysdk.code.common.securitylock.R

/** Asks for the 6-digit payment password; [onInput] gets it, [onCancel] runs when the user backs out. */
internal object SLPasswordDialog {
    fun show(activity: Activity, onInput: (String) -> Unit, onCancel: () -> Unit): AlertDialog {
        val input = EditText(activity).apply {
            // The number class with the password variation gives a digit keyboard and masks the
            // entry; the length isn't checked here.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = activity.getString(R.string.cj_pay_sl_pwd_hint)
        }
        return AlertDialog.Builder(activity)
            .setTitle(R.string.cj_pay_sl_pwd_title)
            .setView(input)
            .setPositiveButton(R.string.cj_pay_sl_confirm) { _, _ -> onInput(input.text.toString()) }
            .setNegativeButton(R.string.cj_pay_sl_cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .show()
    }
}

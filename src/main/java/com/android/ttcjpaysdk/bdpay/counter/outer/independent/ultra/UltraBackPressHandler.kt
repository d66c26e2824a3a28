/*
 * Dialog callback for the back press: it closes the dialog first, then forwards the back press to
 * the wrapped full-screen counter.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import android.app.Dialog

import com.android.ttcjpaysdk.base.ktextension.dismissSafely

import org.json.JSONObject

class UltraBackPressHandler(
    private val ultra: CJPayOFullScreenWrapperUltra
) : (Dialog, JSONObject?) -> Unit {

    override fun invoke(dialog: Dialog, params: JSONObject?) {
        dialog.dismissSafely()
        ultra.handleBackPressed()
    }
}

/*
 * Dialog action that dismisses the dialog, then sends a back press to the wrapper's activity; it
 * ignores the JSON argument.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Dialog
import com.android.ttcjpaysdk.base.ktextension.dismissSafely

import org.json.JSONObject

class CJPaySignOnlyDismissAndBackListener(private val wrapper: CJPaySignOnlyWrapper) : Function2<Dialog, JSONObject?, Unit> {
    override fun invoke(dialog: Dialog, jsonObject: JSONObject?) {
        dialog.dismissSafely()
        wrapper.activity.onBackPressed()
    }
}

/*
 * Dialog action that only dismisses the dialog and ignores its JSON argument.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Dialog
import com.android.ttcjpaysdk.base.ktextension.dismissSafely

import org.json.JSONObject

class CJPaySignOnlyDismissListener : Function2<Dialog, JSONObject?, Unit> {
    override fun invoke(dialog: Dialog, jsonObject: JSONObject?) {
        dialog.dismissSafely()
    }
}

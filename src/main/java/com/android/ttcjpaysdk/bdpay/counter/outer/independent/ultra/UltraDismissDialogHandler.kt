/*
 * Dialog callback that only closes the dialog; the params argument is ignored and no counter state
 * changes.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import android.app.Dialog

import com.android.ttcjpaysdk.base.ktextension.dismissSafely

import org.json.JSONObject

class UltraDismissDialogHandler : (Dialog, JSONObject?) -> Unit {

    override fun invoke(dialog: Dialog, params: JSONObject?) {
        dialog.dismissSafely()
    }
}

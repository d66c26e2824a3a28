/*
 * Handles dismissal of the retain dialog: it closes the dialog, marks the user as having
 * interacted and switches the counter to the retain scene, without starting payment.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import android.app.Dialog

import com.android.ttcjpaysdk.base.ktextension.dismissSafely

import org.json.JSONObject

class UltraRetainDismissHandler(
    private val ultra: CJPayOFullScreenWrapperUltra
) : (Dialog, JSONObject?) -> Unit {

    override fun invoke(dialog: Dialog, params: JSONObject?) {
        dialog.dismissSafely()
        ultra.state.userInteracted = true
        ultra.refreshPaymentScene(CJPayOFullScreenWrapperUltra.OHomePageScene.SCENE_RETAIN)
    }
}

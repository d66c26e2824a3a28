/*
 * Handles the retain dialog's confirm action by closing the dialog, marking the user as having
 * interacted, and copying the choice-change flag and tea params from the event into the counter.
 * It then sets the retain payment scene and starts payment.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import android.app.Dialog

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.dialog.nativev2.CJPayLynxDialogEventData

import org.json.JSONObject

class UltraRetainConfirmHandler(
    private val ultra: CJPayOFullScreenWrapperUltra
) : (Dialog, JSONObject?) -> Unit {

    override fun invoke(dialog: Dialog, params: JSONObject?) {
        dialog.dismissSafely()
        ultra.state.userInteracted = true
        val callbackData = CJPayJsonParser.fromJson(params, CJPayLynxDialogEventData::class.java)
        if (callbackData != null) {
            val extraData = callbackData.extra_data
            if (extraData != null) {
                val uiParams = extraData.ui_params
                if (uiParams != null && uiParams.has_choice_changed) {
                    ultra.state.choiceChanged = true
                }
                val teaParams = extraData.tea_params_to_success
                if (teaParams != null) {
                    ultra.jsonParams = teaParams
                }
            }
        }
        // These two calls run even when params fail to parse, and the scene is always set before
        // invokeToPay is called.
        ultra.refreshPaymentScene(CJPayOFullScreenWrapperUltra.OHomePageScene.SCENE_RETAIN)
        ultra.invokeToPay()
    }
}

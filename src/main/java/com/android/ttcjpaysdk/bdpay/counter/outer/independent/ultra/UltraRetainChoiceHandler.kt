/*
 * Handles the retain dialog's choice callback: it closes the dialog, parses the event params and,
 * if the user picked an asset, switches the counter to that asset. Separately, any
 * tea_params_to_success in the event replace the counter's jsonParams, even when no asset choice
 * was made.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import android.app.Dialog

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ui.dialog.nativev2.CJPayLynxDialogEventData
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.std.StdAssetInfoOHelper

import org.json.JSONObject

class UltraRetainChoiceHandler(
    private val ultra: CJPayOFullScreenWrapperUltra
) : (Dialog, JSONObject?) -> Unit {

    override fun invoke(dialog: Dialog, params: JSONObject?) {
        dialog.dismissSafely()
        val callbackData = CJPayJsonParser.fromJson(params, CJPayLynxDialogEventData::class.java)
        if (callbackData != null) {
            val extraData = callbackData.extra_data
            if (extraData != null) {
                val uiParams = extraData.ui_params
                if (uiParams != null) {
                    val chooseRetainMsg = uiParams.choose_retain_msg
                    if (chooseRetainMsg != null) {
                        val index = chooseRetainMsg.optString("index", "")
                        // The index arrives as a string; an empty or non-numeric value gives null
                        // and skips the switch, so userInteracted is left unchanged.
                        val assetIndex = index.toIntOrNull()
                        if (assetIndex != null) {
                            ultra.state.userInteracted = true
                            // Example: {"index":"2","need_pay":"need"} gives assetIndex 2 and
                            // isAggreed true; any other need_pay value gives false.
                            val isAggreed = chooseRetainMsg.optString("need_pay", "") == "need"
                            val assetModule = ultra.assetModuleCompat
                            // Switch to the asset picked in the retain dialog
                            val item = StdAssetInfoOHelper.findStdAssetItemByIndex(
                                assetIndex,
                                assetModule.host.currentAssetItem()
                            )
                            // When no item matches the index, nothing is selected, though
                            // userInteracted has already been set.
                            if (item != null) {
                                val selected = assetModule.selectAssetItem(item, -1)
                                // When the user agreed to pay but selecting the item returned
                                // false and a pay method exists, the page is refreshed explicitly.
                                if (isAggreed && !selected && ultra.state.payMethodTuple != null) {
                                    assetModule.host.pageCallback.refreshPage()
                                }
                            }
                        }
                    }
                }
            }
            val teaExtraData = callbackData.extra_data
            if (teaExtraData != null) {
                val teaParams = teaExtraData.tea_params_to_success
                if (teaParams != null) {
                    ultra.jsonParams = teaParams
                }
            }
        }
    }
}

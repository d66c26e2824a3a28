/*
 * Fills the request params for the keep (retain) dialog with data taken from the counter's current
 * state. It builds an api_data object holding the asset JSON that matches the selected pay
 * method's asset index, plus retain_info_v2. It then tags params with the dialog id and the source
 * scene. Params are changed in place, and when params is null the built object is simply dropped.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import com.android.ttcjpaysdk.base.CJOuterHostInfo
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogFromId
import com.android.ttcjpaysdk.base.ui.dialog.LynxKeepDialogFromScene
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.std.StdAssetInfoOHelper
import com.bytedance.caijing.sdk.infra.base.event.CJReporter

import org.json.JSONObject

class UltraKeepDialogAssetHandler(
    private val ultra: CJPayOFullScreenWrapperUltra
) : (JSONObject?) -> Unit {

    override fun invoke(params: JSONObject?) {
        try {
            val json = JSONObject()
            val response = ultra.state.counterResponse
            val methodTuple = ultra.state.payMethodTuple
            val assetIndex = methodTuple?.assetInfo?.index
            json.put("asset_info", StdAssetInfoOHelper.findAssetJsonByIndex(response, assetIndex))
            json.safePut("retain_info_v2", ultra.state.counterResponse.retain_info_v2)
            if (params != null) {
                params.safePut("id", LynxKeepDialogFromId.O_PROJECT.id)
                params.safePut(
                    "from_scene",
                    LynxKeepDialogFromScene.OUTER_FULLSCREEN_COUNTER.pageName
                )
                params.safePut("api_data", json)
            }
        } catch (e: Exception) {
            CJReporter.reportException(CJOuterHostInfo.getCJContext(), "json_parser_exception", 1, e)
        }
    }
}

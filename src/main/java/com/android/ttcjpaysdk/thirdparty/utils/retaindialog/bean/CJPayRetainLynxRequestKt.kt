/*
 * Builds the Lynx payload from a retain request. api_data is the response's apiDataJson with exts,
 * response_common_params and contact_info added. extra_data carries id, common_params and, when
 * set, asset_meta_info.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

fun CJPayRetainLynxRequest.toLynxJson(): JSONObject {
    return JSONObject().apply {
        val apiDataJson = apiData.responseData.apiDataJson
        val contactInfoJson = JSONObject().apply {
            safePut("process", apiData.contactInfo.process)
            safePut("function", apiData.contactInfo.function)
            safePut("behavior", apiData.contactInfo.behavior)
            // The Lynx side receives snake_case user_state here.
            safePut("user_state", apiData.contactInfo.userState)
        }
        apiDataJson.safePut("exts", JSONObject(apiData.exts))
        apiDataJson.safePut("response_common_params", JSONObject(apiData.responseCommonParams))
        apiDataJson.safePut("contact_info", contactInfoJson)
        safePut("api_data", apiDataJson)

        val extraDataJson = JSONObject().apply {
            safePut("id", extraData.id)
            // A null assetMetaInfo is left out rather than written.
            if (extraData.assetMetaInfo != null) {
                safePut("asset_meta_info", extraData.assetMetaInfo)
            }
            safePut("common_params", JSONObject(extraData.commonParams))
        }
        safePut("extra_data", extraDataJson)
    }
}

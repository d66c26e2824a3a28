/*
 * Reads Piyata retain fields into a CJPayRetainPiyataResponse. Missing text fields become empty
 * strings and a missing growth_view_model becomes null.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

import org.json.JSONObject

fun parsePiyataResponse(jsonObject: JSONObject): CJPayRetainPiyataResponse? {
    return try {
        val subType = jsonObject.optString("sub_type")
        val ruleId = jsonObject.optString("rule_id")
        val isClientDecision: String = jsonObject.optString("is_client_decision")

        val retainInfo = jsonObject.optString("contact_retain_info")

        val growthViewModelJson = jsonObject.optJSONObject("growth_view_model")

        CJPayRetainPiyataResponse(
            subtype = subType,
            ruleId = ruleId,
            growthViewModelJson = growthViewModelJson,
            contactRetainInfoStr = retainInfo,
            isClientDecision = isClientDecision
        )
    } catch (e: Exception) {
        // Any exception while building is printed and turned into a null result, so callers must
        // handle null.
        e.printStackTrace()
        null
    }
}

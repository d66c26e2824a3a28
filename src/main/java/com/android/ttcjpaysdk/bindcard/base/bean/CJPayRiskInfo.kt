/*
 * Wraps the risk params as a JSON object under risk_str; with no params set, that object is empty
 * rather than missing.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/** The risk info sent with bind-card requests: the host's risk params. */
class CJPayRiskInfo {
    var riskInfoParams: Map<String, String>? = null

    fun toJson(): JSONObject = JSONObject().apply {
        safePut("risk_str", JSONObject(riskInfoParams ?: emptyMap<String, String>()))
    }
}

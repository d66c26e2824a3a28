/*
 * Holds the fields of an integrated trade confirm and flattens them with toMap into a string map.
 * channel_support_scene and trace_id are always sent, even when empty; the other three are sent
 * only when set.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.thirdparty.data.CJPayRiskInfo

/** The form fields of an integrated trade confirm; nested beans are sent as their JSON text. */
class CJUnifyPayTradeConfirmIntegratedReq : CJPayObject {
    var channel_support_scene: String = ""
    var trace_id: String = ""
    var biz_content: CJUnifyPayTradeConfirmBizContentIntegratedParams? = null
    var risk_info: CJPayRiskInfo? = null
    var process: String? = null

    fun toMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map["channel_support_scene"] = channel_support_scene
        map["trace_id"] = trace_id
        // Each nested bean becomes one JSON string value. A null biz_content or risk_info leaves
        // its key out rather than sending an empty value.
        biz_content?.let { map["biz_content"] = CJPayJsonParser.toJsonObject(it).toString() }
        risk_info?.let { map["risk_info"] = CJPayJsonParser.toJsonObject(it).toString() }
        process?.let { map["process"] = it }
        return map
    }
}

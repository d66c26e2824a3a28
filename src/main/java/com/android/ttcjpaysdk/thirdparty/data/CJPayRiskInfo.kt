/*
 * Nests the host's risk parameters as a string map inside RiskStrInfo, next to an identity token.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The risk data a payment request carries: the host's risk parameters (risk_str) and an identity token. */
class CJPayRiskInfo : CJPayObject {
    var identity_token: String = ""
    /**
     * Null until set; the map inside it may be null as well.
     */
    var risk_str: RiskStrInfo? = null

    class RiskStrInfo : CJPayObject {
        var riskInfoParamsMap: MutableMap<String, String>? = null
    }
}

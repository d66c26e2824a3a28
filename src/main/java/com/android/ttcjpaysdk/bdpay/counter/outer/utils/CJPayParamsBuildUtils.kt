/*
 * Builds the risk info sent with outer-counter requests: a risk-string object whose params map
 * holds the merchant id and the app id.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import com.android.ttcjpaysdk.thirdparty.data.CJPayRiskInfo

/** Request parts the outer counter's requests share. */
object CJPayParamsBuildUtils {
    /** The risk info of an outer-counter request, naming the merchant and app it is for. */
    @JvmStatic
    fun buildRiskInfo(merchantId: String?, appId: String?): CJPayRiskInfo =
        CJPayRiskInfo().apply {
            risk_str = CJPayRiskInfo.RiskStrInfo().apply {
                // A null id becomes an empty value, so both keys are always present.
                riskInfoParamsMap = hashMapOf("merchant_id" to (merchantId ?: ""), "app_id" to (appId ?: ""))
            }
        }
}

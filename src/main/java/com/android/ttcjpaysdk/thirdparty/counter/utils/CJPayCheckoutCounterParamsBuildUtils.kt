/*
 * Builds the risk data attached to cashier requests from the host's settings.
 */
package com.android.ttcjpaysdk.thirdparty.counter.utils

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayRiskInfo

object CJPayCheckoutCounterParamsBuildUtils {
    /** The risk info of a cashier request: the host's risk parameters, and an identity token only when asked for. */
    @JvmStatic
    fun createRiskInfo(context: Context?, needIdentityToken: Boolean, hostInfo: CJPayHostInfo?): CJPayRiskInfo =
        CJPayRiskInfo().apply {
            // Without the flag, a host or a token, the token is an empty string and never null.
            identity_token = if (needIdentityToken) hostInfo?.requestParams?.get("identity_token").orEmpty() else ""
            risk_str = CJPayRiskInfo.RiskStrInfo().apply {
                // Copies the host's map into a new HashMap, so later changes to either map do not
                // reach the other; with no host map the map is empty.
                riskInfoParamsMap = hostInfo?.riskInfoParams?.let { HashMap(it) } ?: HashMap()
            }
        }
}

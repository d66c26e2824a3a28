/*
 * Builds the params of each pre-pay step event and sends them through
 * CJUnifyPayEventUtils.reportEvent, so these events carry no page params.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.utils

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.CJUnifyPayEventUtils
import org.json.JSONObject

/** Events of the unified cashier's pre-pay steps. */
object UnifyPayProcessEventUtils {
    /** The credit-pay activation page opens with [url]. */
    @JvmStatic
    fun eventActivationStart(url: String, hostInfo: CJPayHostInfo?) {
        // Common log params are keyed by the host's merchant and app ids; a null hostInfo passes
        // nulls for both.
        val params = CJPayParamsUtils.getCommonLogParams(hostInfo?.merchantId, hostInfo?.appId)
        params.safePut("url", url)
        CJUnifyPayEventUtils.reportEvent("wallet_cashier_credit_activate_start", params)
    }

    /** The credit-pay activation finished, activated or not. */
    @JvmStatic
    fun eventActivationFinish(isSuccess: Boolean, hostInfo: CJPayHostInfo?) {
        val params = CJPayParamsUtils.getCommonLogParams(hostInfo?.merchantId, hostInfo?.appId)
        // The result goes out as text: "1" when activated, "0" otherwise.
        params.safePut("result", if (isSuccess) "1" else "0")
        CJUnifyPayEventUtils.reportEvent("wallet_cashier_credit_activate_result", params)
    }

    /** The bind-card step ended: [result] 1 bound, 0 failed. */
    @JvmStatic
    fun reportBindCardEvent(result: Int, extra: JSONObject?) {
        // The int result is sent as its decimal text, so 1 becomes "1".
        val params = JSONObject().safePut("result", result.toString())
        // bind_card_ext is copied only when extra holds a non-empty value for it.
        extra?.optString("bind_card_ext")?.takeIf { it.isNotEmpty() }?.let { params.safePut("bind_card_ext", it) }
        CJUnifyPayEventUtils.reportEvent("wallet_cashier_bind_card_result", params)
    }
}

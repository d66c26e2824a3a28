/*
 * Sends the bind-card password page's events to the host through CJPayCallBackCenter. Callers set
 * the common params and flow fields first. Every logEvent copies them and merges the event's own
 * params on top.
 */
package com.android.ttcjpaysdk.bindcard.base.applog

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/** The bind-card password page's events: each carries the common params and the flow's flags. */
class BindCardLogger {
    var hostInfo: CJPayHostInfo = CJPayHostInfo()
    var merchantId: String = ""
    var appId: String = ""
    var commonParams: JSONObject = JSONObject()
    var isQuickBind: Boolean = false
    var voucherInfoStr: String = ""

    fun logEvent(event: String, params: JSONObject?) {
        // Copied through its string form, so adding keys never changes the commonParams that later
        // events reuse.
        val json = JSONObject(commonParams.toString()).apply {
            // Always sent, as 1 or 0.
            safePut("is_onestep", if (isQuickBind) 1 else 0)
            // Left out when empty.
            if (voucherInfoStr.isNotEmpty()) safePut("voucher_info", voucherInfoStr)
            // Event params go last and overwrite any key of the same name, is_onestep included.
            params?.keys()?.forEach { safePut(it, params.opt(it)) }
        }
        CJPayCallBackCenter.getInstance().onEvent(event, json)
    }

    fun logForgetPwdClick() = logEvent("wallet_modify_password_forget_click", null)

    /** The check's result: 1 right, 0 wrong or no answer, with the server's code and message. */
    fun logVerifyResult(result: Int, code: String?, msg: String?) {
        logEvent("wallet_modify_password_result", JSONObject().apply {
            safePut("result", result)
            // A null code or message is sent as an empty string.
            safePut("error_code", code.orEmpty())
            safePut("error_message", msg.orEmpty())
        })
    }
}

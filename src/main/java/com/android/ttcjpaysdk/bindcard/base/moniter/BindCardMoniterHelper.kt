/*
 * Reports a bind-card API error as a monitor event. It adds the api name, code, message and extra
 * to the common log params of the current merchant and app.
 */
package com.android.ttcjpaysdk.bindcard.base.moniter

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil

/** Monitors the bind-card flow's API errors for the host ("wallet_rd_bindcard_interface_error"). */
object BindCardMoniterHelper {
    @JvmStatic
    fun monitorInterfaceError(api: String, code: String?, msg: String?, extra: String?) {
        // A null code, message or extra becomes an empty string, so every key is always sent.
        val params = CJPayParamsUtils.getCommonLogParams(BindCardCommonInfoUtil.getMerchantId(), BindCardCommonInfoUtil.getAppId())
            .put("api", api).put("error_code", code.orEmpty()).put("error_msg", msg.orEmpty()).put("extra", extra.orEmpty())
        CJPayCallBackCenter.getInstance().onMonitor("wallet_rd_bindcard_interface_error", params)
    }
}

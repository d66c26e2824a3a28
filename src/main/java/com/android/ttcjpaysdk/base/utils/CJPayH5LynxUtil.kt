/*
 * Wraps a page URL in a {"schema": url} JSON payload and passes it to the registered IGeneralPay.
 * The call carries the open-schema code, the merchant and app ids from the host info, and the
 * source "from_native".
 */
package com.android.ttcjpaysdk.base.utils

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay
import org.json.JSONObject

/** Opens H5/Lynx pages by their schema through the SDK's general pay entry (code 98). */
object CJPayH5LynxUtil {
    /**
     * Opens [url] for [hostInfo]'s merchant and hands the page's result to [callback] when it
     * closes. Nothing opens (and [callback] is not called) for an empty url or
     * without the general pay entry.
     */
    @JvmStatic
    fun openLynxPageWithCallback(activity: Activity?, url: String?, hostInfo: CJPayHostInfo?, callback: IGeneralPay.IGeneralPayCallback?) {
        // The entry is read on each call, so a general pay registered later is picked up.
        val generalPay = CJPayCallBackCenter.getInstance().generalPay ?: return
        if (url.isNullOrEmpty()) return
        val data = JSONObject().put("schema", url).toString()
        // Missing host info sends empty merchant and app ids.
        generalPay.pay(activity, data, IGeneralPay.CODE_OPEN_SCHEMA, hostInfo?.merchantId ?: "", hostInfo?.appId ?: "", "", "from_native", hostInfo, callback)
    }
}

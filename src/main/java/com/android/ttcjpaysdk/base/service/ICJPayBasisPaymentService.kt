/*
 * Shared base of the channel services: executePay hands a payload to the channel's app and reports
 * through OnPayResultCallback. The callback parameter is nullable, so a caller may pass none.
 */
package com.android.ttcjpaysdk.base.service

import android.content.Context
import org.json.JSONObject

/** A third-party payment channel's app SDK (WeChat, Alipay). */
interface ICJPayBasisPaymentService {
    /**
     * Nested here so that every channel reports in the same code-and-message form.
     */
    interface OnPayResultCallback {
        /** The channel's result code and message. */
        fun onPayResult(code: Int, msg: String?)
    }

    /**
     * Pays with [payInfo] (`{"data": {"sdk_info": <channel payload>, "pay_way": 1 WeChat / 2 Alipay}}`)
     * in the channel's app registered as [appId]; [tradeType] is the channel's trade type.
     */
    fun executePay(
        context: Context?,
        appId: String?,
        payInfo: JSONObject,
        callback: OnPayResultCallback?,
        extra: JSONObject?,
        tradeType: String? = null,
    )
}

/*
 * Carries one payment attempt's state through the cashier's steps. The trade no, merchant id, app
 * id and process info aren't stored but read from the create response on each call. process starts
 * empty, and the adapter's confirm fills it with the stored process when it is still empty.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data

import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.data.CJUnifyPayTradeCreateResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import org.json.JSONObject

/**
 * One pay attempt of the unified cashier: the order as pre-trade create gave it ([responseData]),
 * the chosen method ([tuple]), what the user verified with ([verifyParams]: pwd, sms, req_type...),
 * and the pre-pay step's confirm params ([tradeConfirmParams]: exts, sign_no).
 */
class CJUnifyPayProcessParams(
    var tuple: CJUnifyPayMethodTuple? = null,
    var responseData: CJUnifyPayTradeCreateResponseBean? = null,
    var process: String = "",
    var verifyParams: JSONObject = JSONObject(),
    var tradeConfirmParams: JSONObject? = null,
) {
    /**
     * Starts as an empty object, never null.
     */
    var extraInfo: JSONObject = JSONObject()
    /** The operations (e.g. sign and pay) the user chose along with the payment. */
    val optionList: ArrayList<String> = ArrayList()
    /** The server's pass-through of the latest confirm; sent back on the next one. */
    var processPassThrough: String? = null

    /** The verify params as the repeat check logs them. */
    val confirmParams: String get() = verifyParams.toString()

    /**
     * These getters answer "" when the response or any object on the way is null, so callers get
     * an empty id, never null.
     */
    fun getTradeNo(): String = responseData?.trade_info?.trade_no ?: ""

    fun getMerchantId(): String = responseData?.merchant_info?.merchant_id ?: ""

    fun getAppId(): String = responseData?.merchant_info?.app_id ?: ""

    /**
     * Null when the response, its render info or the process info is missing.
     */
    fun getProcessInfo(): CJPayProcessInfo? = responseData?.unify_cashier_render_info?.process_info
}

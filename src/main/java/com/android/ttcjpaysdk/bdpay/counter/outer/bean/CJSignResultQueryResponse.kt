/*
 * Holds the polled sign result: the same display fields as the result page, plus a Lynx URL and
 * voucher info.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject
import java.io.Serializable

/** Answer of bytepay.agreement_auth.query_sign_result, polled after a PROCESSING confirm. */
class CJSignResultQueryResponse : CJPayObject, Serializable {
    var code: String = ""
    var msg: String = ""
    var sign_status: String = ""
    var sign_status_desc: String = ""
    var sign_result_desc: String = ""
    var button_text: String = ""
    var icon: String = ""
    var background_url: String = ""
    var lynx_url: String = ""
    var voucher_promotion_put_info: String = ""
    var trace_params: JSONObject? = null

    /**
     * Only the exact code "CD000000" counts as OK; the empty default, which is what an answer
     * without a code gives, does not.
     */
    fun isResponseOK(): Boolean = code == "CD000000"
}

/*
 * Holds a newly signed card. payParams builds a fresh JSON object on each read from these fields
 * and the shared common bean.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject
import java.io.Serializable

/** A card just signed (bound) and what paying with it needs. */
class CJPaySmsSignBean : Serializable {
    var sign_no: String = ""
    var pwd_token: String = ""
    var cvv: String = ""
    var commonBean: CJPayBindCardCommonBean = CJPayBindCardCommonBean()
    /**
     * Transient, so these JSON parts are left out when the bean is serialized and come back null.
     */
    @Transient
    var foreign_card_pay_ext: JSONObject? = null
    @Transient
    var bind_card_ext: JSONObject? = null

    /** The params the pay-new-card page pays with. */
    val payParams: JSONObject
        get() = JSONObject().apply {
            safePut("sign_no", sign_no)
            safePut("pwd_token", pwd_token)
            safePut("cvv", cvv)
            // sign_order_no and process_info come from commonBean, so it must be filled before
            // payParams is read.
            safePut("sign_order_no", commonBean.signOrderNo)
            safePut("process_info", commonBean.processInfo)
            safePut("foreign_card_pay_ext", foreign_card_pay_ext)
            safePut("bind_card_ext", bind_card_ext)
        }
}

/*
 * Parsed result of the Lynx bind-card page. The checks compare exact strings, so only "0" is
 * success and only "bind_card_pay" is the bind-and-pay flow. Every field has a non-null default
 * except the JSON parts.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject

/**
 * The result the Lynx bind-card page hands back when it closes. [code] "0" means a card was bound;
 * [process] "bind_card_pay" means the page bound it to pay with it at once, then [sign_no], [token]
 * (the password token) and [cvv] are what that payment needs.
 */
class LynxBindCardCallbackBean : CJPayObject {
    var code: String = ""
    var process: String = ""
    var sign_no: String = ""
    var token: String = ""
    var cvv: String = ""
    var is_cancel_pay: Boolean = false
    var is_cancel_set_password: Boolean = false
    var cancel_reason: String = ""
    var member_biz_order_no: String = ""
    var card_info: JSONObject? = null
    /** Set for a foreign card, whose payment is pre-charged first. */
    var foreign_card_pay_ext: JSONObject? = null
    var bind_card_ext: JSONObject? = null

    fun isSuccess(): Boolean = code == "0"

    fun isBindCardAndPay(): Boolean = process == "bind_card_pay"

    /**
     * Reads is_cancel_pay as it is; code is not consulted.
     */
    fun isCancelPay(): Boolean = is_cancel_pay
}

/*
 * Holds the password-check answer; only the exact success code passes isResponseOK, and an absent
 * retry count reads 0.
 */
package com.android.ttcjpaysdk.bindcard.base.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo

/**
 * Answer of bytepay.member_product.verify_password: "MP000000" when the password is right;
 * "MP020403" a wrong password, with the tries left; [button_info] a dialog the server asks for.
 */
class VerifyPwdResponse : CJPayObject {
    var code: String = ""
    var msg: String = ""
    var remain_retry_count: Int = 0
    val button_info: CJPayButtonInfo? = null

    fun isResponseOK(): Boolean = code == "MP000000"
}

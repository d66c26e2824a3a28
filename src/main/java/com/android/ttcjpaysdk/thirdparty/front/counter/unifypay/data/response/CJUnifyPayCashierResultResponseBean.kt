/*
 * Models the cashier's result carried inside a trade confirm answer, parsed from JSON as a
 * CJPayObject. code and msg decide the next step. process_info, exts, the password-error entries,
 * hint_info and double_check_resp supply what each outcome needs.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.data.ForgetPwdInfo
import org.json.JSONObject

/**
 * The cashier's own result inside a trade confirm answer: CD000000 confirmed (query next), CD002501
 * double check needed, CD005108 keep the session, anything else an error with its button_info.
 */
class CJUnifyPayCashierResultResponseBean : CJPayObject {
    var code: String = ""
    var msg: String = ""
    var process_info: CJPayProcessInfo? = null
    var exts: Exts? = null
    /**
     * Starts as an empty CJPayButtonInfo rather than null, so an error result can be read without
     * a null check even when the server sends no button_info.
     */
    var button_info: CJPayButtonInfo = CJPayButtonInfo()
    /** After a wrong password: the forgot-password entry to show. */
    var forget_pwd_info: ForgetPwdInfo? = null
    /** After a wrong password: the server's own dialog to show instead of the local one (empty: none). */
    var pwd_error_pop: JSONObject? = null
    var hint_info: HintInfo? = null
    var double_check_resp: DoubleCheckVerifyInfo? = null

    class Exts : CJPayObject {
        /** Passed back on the trade queries that follow. */
        var query_ext_params: String = ""
        /** "success" when the verify fields of the confirm passed. */
        var verify_result: String = ""
    }

    class HintInfo : CJPayObject {
        var status_msg: String = ""
        var sub_status_msg: String = ""
    }
}

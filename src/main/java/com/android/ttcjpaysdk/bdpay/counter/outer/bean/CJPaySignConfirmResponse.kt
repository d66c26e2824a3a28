/*
 * Holds the parsed sign-confirm answer with three checks on its string fields: the code,
 * direct_callback and next_action's action. Each check is an exact string match, so an empty or
 * absent field reads as false.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject
import java.io.Serializable

/**
 * Answer of the sign confirm: sign_status SUCCESS / PROCESSING / FAIL, the result page (a Lynx page at
 * lynx_url, or the native page from the texts), and for PROCESSING the polling that next_action asks for.
 */
class CJPaySignConfirmResponse : CJPayObject, Serializable {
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
    var common_result_page_info_str: String = ""
    /** "1": the result goes back to the caller at once, with no result page. */
    var direct_callback: String = ""
    /**
     * Null when the answer names no next step, so callers must check it before calling needQuery.
     */
    var next_action: NextAction? = null
    var trace_params: JSONObject? = null

    fun isResponseOK(): Boolean = code == "CD000000"

    fun isDirectCallback(): Boolean = direct_callback == "1"

    class NextAction : CJPayObject, Serializable {
        /** "query": poll the sign result. */
        var action: String = ""
        var load_prompt: String = ""
        /**
         * Strings that may be null, so a reader must handle null and parse them before using them
         * as counts or intervals.
         */
        var query_times: String? = null
        var query_interval: String? = null

        fun needQuery(): Boolean = action == "query"
    }
}

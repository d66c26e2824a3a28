/*
 * Carries the sign result that the native page renders. Text fields default to empty strings, and
 * trace_params stays null when the answer has none.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject
import java.io.Serializable

/** What the native sign-complete page shows: the status, its texts, icon and background. */
class CJSignResultPageBean : CJPayObject, Serializable {
    var sign_status: String = ""
    var sign_status_desc: String = ""
    var sign_result_desc: String = ""
    var button_text: String = ""
    var icon: String = ""
    var background_url: String = ""
    var trace_params: JSONObject? = null
}

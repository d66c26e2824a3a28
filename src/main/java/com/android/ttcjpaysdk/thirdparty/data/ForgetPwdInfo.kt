/*
 * Carries the text and the action string of the forgot-password entry; both start empty until
 * parsed.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The password step's "forgot password" entry as the server gives it after a wrong password: its text and what a click does. */
class ForgetPwdInfo : CJPayObject, Serializable {
    var desc: String = ""
    /** "forget_pwd_verify": face or SMS verify instead; anything else opens the forgot-password page. */
    var action: String = ""
}

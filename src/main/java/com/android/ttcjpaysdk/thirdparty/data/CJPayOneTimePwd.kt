/*
 * Holds a one-time password as text fields and turns it into a JSON object with the shared parser
 * for a request body.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.json.CJPayObject
import org.json.JSONObject

/** A one-time password (fingerprint TOTP): pwd_type 1, the code and the device's serial number. */
class CJPayOneTimePwd : CJPayObject {
    var pwd_type: String = ""
    var token_code: String = ""
    var serial_num: String = ""

    /**
     * Builds a new JSONObject on every call.
     */
    fun toJson(): JSONObject = CJPayJsonParser.toJsonObject(this)
}

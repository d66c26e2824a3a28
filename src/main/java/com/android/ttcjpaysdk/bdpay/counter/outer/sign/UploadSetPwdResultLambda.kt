/*
 * Writes a set-password result into the passed JSONObject: result is stored as "1" or "0", and
 * code and msg are stored as error fields.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

internal class UploadSetPwdResultLambda(private val result: Boolean, private val code: String, private val msg: String) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("result", if (result) "1" else "0")
        p1.safePut("error_code", code)
        p1.safePut("error_message", msg)
    }
}

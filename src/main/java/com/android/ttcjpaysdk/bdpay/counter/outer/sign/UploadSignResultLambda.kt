/*
 * Writes a sign result into the passed JSONObject: result becomes "1" for true and "0" for false,
 * and status, code and msg are copied as given.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

internal class UploadSignResultLambda(private val result: Boolean, private val status: String, private val code: String, private val msg: String) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("result", if (result) "1" else "0")
        p1.safePut("status", status)
        p1.safePut("error_code", code)
        p1.safePut("error_message", msg)
    }
}

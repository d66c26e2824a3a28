/*
 * Fills an auth-result report with the error code and message, plus the result as the string 1 or
 * 0.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class UploadAuthResultParams(
    private val result: Boolean,
    private val code: String,
    private val msg: String,
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("result", if (result) "1" else "0")
        params.safePut("error_code", code)
        params.safePut("error_message", msg)
    }
}

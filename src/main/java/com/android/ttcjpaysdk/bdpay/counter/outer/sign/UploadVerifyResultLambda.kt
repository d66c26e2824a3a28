/*
 * Writes a password verification result into the passed JSONObject: result maps true to "1" and
 * false to "0", and code and msg are copied unchanged.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 上报验密结果
 */
internal class UploadVerifyResultLambda(private val result: Boolean, private val code: String, private val msg: String) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("result", if (result) "1" else "0")
        p1.safePut("error_code", code)
        p1.safePut("error_message", msg)
    }
}

/*
 * Copies a sign query's code and message strings into the JSONObject passed to invoke, under the
 * keys code and message.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

internal class UploadSignQueryResultLambda(private val code: String, private val message: String) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("code", code)
        p1.safePut("message", message)
    }
}

/*
 * Writes the given code and msg strings, unchanged, into the JSONObject passed to invoke, under
 * keys with the same names.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 支付状态异常弹窗
 */
internal class UploadPayErrorPopLambda(private val code: String, private val msg: String) : (JSONObject) -> Unit {

    override fun invoke(p1: JSONObject) {
        p1.safePut("code", code)
        p1.safePut("msg", msg)
    }
}

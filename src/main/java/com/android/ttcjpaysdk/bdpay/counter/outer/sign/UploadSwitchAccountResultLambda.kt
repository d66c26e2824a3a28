/*
 * Writes an account switch outcome into the passed JSONObject, mapping result to "1" or "0" and
 * turning the nullable code and msg into strings.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import org.json.JSONObject

/**
 * 切换账号结果上报
 *      正常、异常结果
 */
internal class UploadSwitchAccountResultLambda(private val result: Boolean, private val code: String?, private val msg: String?) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        p1.safePut("result", if (result) "1" else "0")
        // A null or empty code is written as "" rather than null, and msg on the next line follows
        // the same rule.
        p1.safePut("error_code", if (code.isNullOrEmpty()) "" else code)
        p1.safePut("error_message", if (msg.isNullOrEmpty()) "" else msg)
    }
}

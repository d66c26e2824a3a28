/*
 * Fixes the bridge name, input and output of ttcjpay.signAlipay. The input mixes the snake_case
 * key sign_params with the camelCase keys appId and merchantId, each read by exactly that key. The
 * output's code, msg and data nest inside the answer's data.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import org.json.JSONObject

/** ttcjpay.signAlipay: Alipay independent sign. */
abstract class AbsJsbSignAlipay : AbsJSBMethod<AbsJsbSignAlipay.SignAlipayInput, AbsJsbSignAlipay.SignAlipayOutput>() {

    final override fun getName(): String = "ttcjpay.signAlipay"

    class SignAlipayInput(
        var sign_params: String = "",
        var appId: String = "",
        var merchantId: String = ""
    ) : IJSBParams

    class SignAlipayOutput(
        var code: Int = 0,
        var msg: String = "",
        var data: JSONObject = JSONObject()
    ) : JSBBaseOutput()
}

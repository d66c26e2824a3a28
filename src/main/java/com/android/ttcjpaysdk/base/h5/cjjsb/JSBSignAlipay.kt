/*
 * Relays an Alipay independent-sign request from web content to the Alipay payment service. When
 * the service's callback reports back, its code and message are copied onto the output twice: once
 * as fields and once inside a data object. Then success is reported.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbSignAlipay
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayAliPaymentService
import org.json.JSONObject

class JSBSignAlipay : AbsJsbSignAlipay() {
    override fun getParams(input: IJSBParams): Map<*, *>? {
        return null
    }

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val input = params as SignAlipayInput
        val output = output as SignAlipayOutput

        // Without a registered service nothing runs and the output never answers. A context that
        // is not an Activity is passed as null.
        CJPayServiceManager.getInstance().getIService(ICJPayAliPaymentService::class.java)?.independentSign(
            activity = context as? Activity,
            signParams = input.sign_params,
            appId = input.appId,
            merchantId = input.merchantId,
            onSignResultCallback = { code, msg ->
                try {
                    // runCatching swallows errors while the output is being filled, so onSuccess
                    // still runs with whatever fields were set.
                    runCatching {
                        output.code = code
                        output.msg = msg
                        val data = JSONObject()
                        data.safePut("code", code)
                        data.safePut("msg", msg)
                        output.data = data
                    }
                    output.onSuccess()
                } catch (e:Exception) {
                    // Reached only when onSuccess itself throws. A null message becomes an empty
                    // string.
                    output.fail(e.message ?: "")
                }
            }
        )
    }
}

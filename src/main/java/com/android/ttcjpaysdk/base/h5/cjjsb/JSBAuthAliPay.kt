/*
 * Runs an Alipay authorization on behalf of a web page. When the payment service is registered and
 * the auth string is non-empty, the string goes to the service's auth call. The result map then
 * comes back to the page as a JSON object through the output's success path.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbAuthAlipay
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.base.NothingOutput
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayAliPaymentService
import com.android.ttcjpaysdk.base.service.ICJPayAlipayAuthService
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayAlipayAuthCallback
import org.json.JSONException
import org.json.JSONObject

class JSBAuthAliPay : AbsJsbAuthAlipay() {

    override fun getMockData(input: IJSBParams): Map<*, *> = mapOf<Any, Any?>()

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val input = params as AuthAlipayInput
        val output = output as NothingOutput
        val authInfoStr = input.infoStr
        // TextUtils.isEmpty treats null and zero length alike, so either one, like a missing
        // service, fails before any auth call is made.
        if (CJPayServiceManager.getInstance()
                .getIService(ICJPayAliPaymentService::class.java) == null || TextUtils.isEmpty(
                authInfoStr
            )
        ) {
            output.onFailure()
            return
        }
        (CJPayServiceManager.getInstance()
            .getIService(ICJPayAliPaymentService::class.java) as ICJPayAlipayAuthService).authAlipay(
            context as Activity,
            authInfoStr,
            true,
            object : TTCJPayAlipayAuthCallback {
                override fun onAuthResult(result: MutableMap<String, String>) {
                    val objData = JSONObject()
                    try {
                        // Each map entry becomes one string field, so a result with two entries
                        // yields a two-key JSON object. On a JSONException the partial object is
                        // dropped, and the message, or an empty string when there is none, goes to
                        // onFailure.
                        for ((key, value) in result) {
                            objData.put(key, value)
                        }
                        output.onSuccess(objData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        output.onFailure(e.message ?: "")
                    }
                }
            })
    }
}

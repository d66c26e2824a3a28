/*
 * Starts a verification flow for a web page through the registered verify service, after two
 * guards: a throttle on rapid repeat calls and a limit check from JSBVerifyUtils. The service's
 * callback copies its code, message, current verify product and extra string into the output and
 * reports success. A missing service, or any exception thrown while starting, ends in onFailure.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbDyVerify
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.utils.JSBVerifyUtils
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService

class JSBDyVerify : AbsJsbDyVerify() {
    /**
     * Zero means no call has been made yet, so the first call always passes the throttle.
     */
    private var lastVerifyTime: Long = 0
    private val verifyIntervalMillis=800
    override fun getMockData(input: IJSBParams): Map<*, *>? = null

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val input = params as DyVerifyInput
        val output = output as DyVerifyOutput
        try {
            val now = System.currentTimeMillis()
            // Calls within the interval of the previous call are ignored; the call time is recorded either way
            val canVerify = lastVerifyTime == 0L || (now - lastVerifyTime) >= verifyIntervalMillis
            // Because the time is stored even for ignored calls, steady taps keep the window open.
            // Calls at 1000, 1500 and 2200 ms give gaps of 500 and 700, both under 800, so only
            // the first one runs. Ignored calls send no reply at all.
            lastVerifyTime = now
            if (!canVerify) {
                return
            }
            if (JSBVerifyUtils.isLimited(context,output)){
                return
            }
            val iVerifyService = CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java) as? ICJPayDyVerifyService
            if (iVerifyService == null) {
                output.onFailure()
                return
            }
            iVerifyService.startVerify(
                context = context,
                verifyId = input.verify_id,
                authToken = input.verify_token,
                callback = object : ICJPayDyVerifyService.IDyVerifyCallback {
                    override fun onResult(
                        code: Int,
                        msg: String,
                        curVerifyProduct: String,
                        extra: String?
                    ) {
                        output.verify_id = input.verify_id
                        output.code = code
                        output.msg = msg
                        output.cur_verify_product = curVerifyProduct
                        // A null extra is sent to the page as an empty string.
                        output.ext = extra ?: ""
                        output.onSuccess()
                    }
                },
                customizedConfig = CustomizedConfig().apply {
                    // The page's log_params travel to the service inside a CustomizedConfig.
                    this.logParams = input.log_params
                }

            )

        } catch (e: Throwable) {
            output.onFailure()
        }
    }
}

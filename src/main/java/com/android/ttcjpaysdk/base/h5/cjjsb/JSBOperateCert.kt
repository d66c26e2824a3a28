/*
 * Forwards certificate operations from web content to the verify service's certOperate, which
 * answers through the given output. Calls that come too soon after the previous call are dropped,
 * so the same handler instance must serve every call.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb

import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.absJSB.AbsJsbOperateCert
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService

class JSBOperateCert : AbsJsbOperateCert() {
    //连续点击间隔最小距离
    private val operateCertInterval = 800
    //记录上一次点击证件类型的时间
    private var lastOperateTime = 0L

    override fun getParams(input: IJSBParams): Map<*, *>? {
        return null
    }

    override fun realHandle(context: Context?, params: IJSBParams, output: JSBBaseOutput) {
        val input = params as OperateCertInput
        val output = output as OperateCertOutput
        try {
            val currentTime = System.currentTimeMillis()
            // The first call always passes, and later calls pass only after at least 800 ms.
            val isValid = lastOperateTime == 0L || currentTime - lastOperateTime >= operateCertInterval
            // The time is stored even for rejected calls, so taps 500 ms apart after the first are
            // all rejected.
            lastOperateTime = currentTime
            if (isValid) {
                // If the service is missing, the output fails. A rejected call gets no reply.
                CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)?.certOperate(context, input, output) ?: output.fail()
            }
        } catch (t: Throwable) {
            output.fail()
        }
    }
}

/*
 * Forwards the outcome of the online code request to PaymentCodeApplyHelper.onOnlineApplyResponse
 * after logging it. A failure is passed as null, so the helper reports it as a network error.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code

import com.bytedance.memoryx.StringBuilderCache
import com.bytedance.ttcjpaysdk.code.fkm.ErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.code.model.ApplyPaymentCodeValueRespBean
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.model.resp.FkmBaseRespBean
import com.bytedance.ttcjpaysdk.code.fkm.network.IFkmNetworkCallback

internal class OnlineApplyNetworkCallback(private val helper: PaymentCodeApplyHelper) : IFkmNetworkCallback {
    override fun onFailure(error: ErrorInfo) {
        FkmLogger.d("FkmCodeServiceEngine", "online type net exp")
        helper.onOnlineApplyResponse(null)
    }

    override fun onSuccess(response: FkmBaseRespBean?) {
        // The cast smart-casts response for the call below. Null passes through, while another
        // bean type throws ClassCastException.
        response as ApplyPaymentCodeValueRespBean?
        FkmLogger.d("FkmCodeServiceEngine", StringBuilderCache.release(StringBuilderCache.get().append("online type response: ").append(response)))
        helper.onOnlineApplyResponse(response)
    }
}

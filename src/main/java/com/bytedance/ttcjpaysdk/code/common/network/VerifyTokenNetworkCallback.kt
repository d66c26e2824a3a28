/*
 * Takes the outcome of the token verification request and hands it to NfcVerifyTokenProcessor. A
 * response goes to LIZLLL, while a failure or timeout goes to LIZJ with the same param and
 * callback. Finish handling notifies the caller's callback, calls LIZIZ on the loading controller,
 * and records the RDT metric with the no-cache redirect type.
 */
package com.bytedance.ttcjpaysdk.code.common.network

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.ttcjpaysdk.code.common.nfc.event.AnalyticsMetric
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.loading.NfcRedirectLoadingController
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.opt.RedirectCacheType
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.IVerifyTokenProcessor
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.NfcVerifyTokenProcessor
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.VerifyTokenParam
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.VerifyTokenRespBean

import java.util.concurrent.atomic.AtomicBoolean

class VerifyTokenNetworkCallback(
    private val callback: IVerifyTokenProcessor.VerifyTokenCallback,
    private val processor: NfcVerifyTokenProcessor,
    private val param: VerifyTokenParam
) : ICommonNetWorkWithTimeoutCallback<Any> {
    // Only the first of response, failure or timeout is handled
    private val responded = AtomicBoolean(false)

    override fun onTimeOut() {
        CJLogger.e("NfcVerifyToken", "verifyToken: onTimeOut")
        // Whichever of response, failure or timeout comes first sets the flag, so any later one
        // returns here without reaching the processor.
        if (responded.getAndSet(true)) {
            return
        }
        processor.LIZJ(param, callback)
    }

    override fun onFinish() {
        // Has no guard of its own, so running only once relies on the once-only finish wrapper in
        // postVerifyTokenWithTimeout.
        CJLogger.i("NfcVerifyToken", "verifyToken: onFinish")
        callback.onFinish()
        // Delegated local, so reading controller goes through processor.LIZIZ's getValue.
        val controller: NfcRedirectLoadingController by processor.LIZIZ
        controller.LIZIZ()
        processor.LIZJ.value.LIZJ.apply {
            LIZIZ(AnalyticsMetric.RDT)
            LIZ("redirect_cache_type", RedirectCacheType.NO_CACHE.type)
        }
    }

    override fun onFailure(error: ErrorInfo) {
        CJLogger.e("NfcVerifyToken", "verifyToken: onFailure, $error")
        if (responded.getAndSet(true)) {
            return
        }
        processor.LIZJ(param, callback)
    }

    override fun onResponse(response: BaseRespBean?) {
        // A null response passes the cast, but a non-null body of any other class throws
        // ClassCastException here.
        val respBean = response as VerifyTokenRespBean?
        CJLogger.i("NfcVerifyToken", "verifyToken: onResponse, $respBean")
        if (responded.getAndSet(true)) {
            return
        }
        processor.LIZLLL(param, respBean, callback)
    }
}

/*
 * Runs one token check: it opens the session, shows the loading, and posts the request with the
 * tag fields and timeout. It turns the gateway's code into a strategy in LIZJ for a failure or
 * LIZLLL for an answer. The handler later reads the session's analytics to report the redirect.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify

import android.app.Activity
import com.bytedance.ttcjpaysdk.code.common.network.CommonNetworkManager
import com.bytedance.ttcjpaysdk.code.common.network.VerifyTokenNetworkCallback
import com.bytedance.ttcjpaysdk.code.common.nfc.event.NfcRedirectAnalytics
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.loading.NfcRedirectLoadingController

/**
 * Verifies the token with codecore.v1.validate (with the param's timeout) while the redirect
 * loading shows over [activity]; the answer's code gives the strategy.
 */
class NfcVerifyTokenProcessor(activity: Activity?) : IVerifyTokenProcessor {
    /** The loading over the page. */
    val LIZIZ: Lazy<NfcRedirectLoadingController> = lazy { NfcRedirectLoadingController(activity) }

    /** This redirect's session (its measures). */
    val LIZJ: Lazy<Session> = lazy { Session() }

    class Session {
        val LIZJ = NfcRedirectAnalytics()
    }

    override fun verifyToken(param: VerifyTokenParam, callback: IVerifyTokenProcessor.VerifyTokenCallback) {
        // Touching the lazy session here builds its NfcRedirectAnalytics now, so the total time is
        // measured from the start of the check.
        LIZJ.value
        LIZIZ.value.show()
        val meta = param.metaData
        // Missing tag fields are sent as empty strings.
        val reqBean = VerifyTokenReqBean(meta.token.orEmpty(), meta.tid.orEmpty(), meta.action.orEmpty(), meta.bid.orEmpty(), param.timeout)
        CommonNetworkManager.postVerifyTokenWithTimeout(reqBean, VerifyTokenRespBean::class.java, VerifyTokenNetworkCallback(callback, this, param))
    }

    /** Failure or timeout: a network error. */
    fun LIZJ(param: VerifyTokenParam, callback: IVerifyTokenProcessor.VerifyTokenCallback) {
        // Failure and timeout both collapse into NETWORK_ERROR with no response, so the strategy
        // cannot depend on a schema.
        val code = VerifyTokenCode.NETWORK_ERROR
        callback.onResult(code, VerifyTokenStrategyType.resolveStrategy(code), null)
    }

    /** An answer: its code decides. */
    fun LIZLLL(param: VerifyTokenParam, respBean: VerifyTokenRespBean?, callback: IVerifyTokenProcessor.VerifyTokenCallback) {
        val code = VerifyTokenCode.fromRetCode(respBean?.code)
        callback.onResult(code, VerifyTokenStrategyType.resolveStrategy(code), respBean)
    }
}

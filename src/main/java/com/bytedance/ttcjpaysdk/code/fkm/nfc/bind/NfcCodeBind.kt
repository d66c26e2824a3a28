/*
 * Binds a code to a token through the session's requester and maps the answer to NfcPayErrorInfo
 * values. BindCodeWithRetryCallback wraps a final callback so that failed binds are retried. The
 * wrapper is passed into bindCode and passes itself again on each retry. All tries share startTime
 * and the handled flag, so the chain stops once one outcome is delivered.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.bind

import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.util.TimeUse
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.nfc.NfcPayContext
import com.bytedance.ttcjpaysdk.code.fkm.nfc.error.NfcPayErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.nfc.net.NfcPayRequester
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/** The code and the tag's token a bind ties together. */
data class BindParam(val code: String, val token: String)

/** Binds the session's pay code to the NFC device's token on the server. */
class NfcCodeBind(private val nfcPayContext: NfcPayContext) {
    interface BindCodeCallback {
        fun onBindSuccess()
        fun onBindFail(errorInfo: NfcPayErrorInfo)
    }

    fun bindCode(param: BindParam, callback: BindCodeCallback) {
        nfcPayContext.requester.bindCode(param.code, param.token, object : NfcPayRequester.Callback {
            override fun onResponse(code: String, msg: String, data: JSONObject) {
                FkmLogger.log("FkmNfcCodeBind", "bindCode: code=$code msg=$msg")
                // Only CODE_SUCCESS counts as bound. An invalid account or code gets its own
                // error, and any other server code becomes BIND_CODE_ERROR, which the retry
                // wrapper treats as retryable.
                when (code) {
                    NfcPayRequester.CODE_SUCCESS -> callback.onBindSuccess()
                    NfcPayRequester.CODE_ACCOUNT_INVALID -> callback.onBindFail(NfcPayErrorInfo.BIND_CODE_ERROR_ACCOUNT_INVALID)
                    NfcPayRequester.CODE_CODE_INVALID -> callback.onBindFail(NfcPayErrorInfo.BIND_CODE_CODE_INVALID)
                    else -> callback.onBindFail(NfcPayErrorInfo.BIND_CODE_ERROR)
                }
            }

            // A failed call always maps to NET_WORK_ERROR, whatever the message.
            override fun onFailure(msg: String) = callback.onBindFail(NfcPayErrorInfo.NET_WORK_ERROR)
        })
    }
}

/**
 * Retries a failed bind 500 ms later while the first try is less than [MAX_RETRY_MS] ago; an
 * invalid account or code is not retried. Only the first final outcome reaches [bindCallback].
 */
class BindCodeWithRetryCallback(
    private val startTime: Long,
    private val handled: Ref.BooleanRef,
    private val bindCallback: NfcCodeBind.BindCodeCallback,
    private val param: BindParam,
    private val nfcCodeBind: NfcCodeBind
) : NfcCodeBind.BindCodeCallback {
    override fun onBindSuccess() {
        // handled is shared, so a success after a final outcome, or a second success, is ignored.
        if (handled.element) return
        handled.element = true
        bindCallback.onBindSuccess()
    }

    override fun onBindFail(errorInfo: NfcPayErrorInfo) {
        if (handled.element) return
        // Only the generic bind error and the network error are retried; an invalid account or
        // code ends the chain at once.
        val retryable = errorInfo == NfcPayErrorInfo.BIND_CODE_ERROR || errorInfo == NfcPayErrorInfo.NET_WORK_ERROR
        // Retries only if the next try would start before MAX_RETRY_MS after startTime. A failure
        // at 1200 ms gives 1700 < 3000 and retries; one at 2600 ms gives 3100 and ends.
        if (retryable && TimeUse.since(startTime) + RETRY_DELAY_MS < MAX_RETRY_MS) {
            FkmLogger.log("FkmNfcCodeBind", "bindCode: retry after $errorInfo")
            // The delayed try checks handled again, since an outcome may have been delivered
            // during the delay. Here this is the wrapper, so the retry reports back through it.
            CJPool.postUIDelay(Runnable { if (!handled.element) nfcCodeBind.bindCode(param, this) }, RETRY_DELAY_MS)
            return
        }
        handled.element = true
        bindCallback.onBindFail(errorInfo)
    }

    companion object {
        /**
         * Both are in milliseconds and measured with TimeUse, so startTime must come from
         * TimeUse.now().
         */
        const val RETRY_DELAY_MS = 500L
        const val MAX_RETRY_MS = 3000L
    }
}

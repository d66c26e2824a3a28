/*
 * Contract between the redirect handler and a token checker: the checker takes the tag data and
 * timeout, then reports back through onFinish and onResult.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify

/** Checks an NFC tag's token with the server and says what to do next. */
interface IVerifyTokenProcessor {
    fun verifyToken(param: VerifyTokenParam, callback: VerifyTokenCallback)

    interface VerifyTokenCallback {
        /** The request is over (answered, failed or timed out). */
        fun onFinish()

        /** [code] and the [strategy] it resolves to; [response] is null on failure or timeout. */
        fun onResult(code: VerifyTokenCode, strategy: VerifyTokenStrategyType, response: VerifyTokenRespBean?)
    }
}

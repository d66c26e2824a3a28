/*
 * When invoked, this action only clears the wrapper's pending pre-verification.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class CJStandardPayProcessAction(private val wrapper: CJUnifyPayHomePageWrapperV2): () -> Unit {
    override fun invoke() {
        wrapper.preVerifyManager.clearPreVerify()
    }
}

/*
 * Clears the pay process callback, then resets pre-verify state.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class DoubleVerifyAction(private val wrapper: CJUnifyPayHomePageWrapperV2) : Function0<Unit> {
    override fun invoke() {
        wrapper.standardPayProcess.setCallback(null)
        wrapper.preVerifyManager.resetPreVerify()
    }
}

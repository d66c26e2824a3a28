/*
 * Resets double verification as a no-argument function: it clears the pay wrapper's process
 * callback first, then resets pre-verification.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class DoubleVerifyResetAction(private val homePageWrapper: CJUnifyPayHomePageWrapper): Function0<Unit> {
    override fun invoke() {
        homePageWrapper.payWrapper.clearProcessCallback(null)
        homePageWrapper.preVerifyManager.resetVerify()
    }
}

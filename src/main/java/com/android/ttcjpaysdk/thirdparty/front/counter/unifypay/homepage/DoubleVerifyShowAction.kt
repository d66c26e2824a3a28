/*
 * Exposes the home page wrapper's showDoubleVerify as a no-argument function returning its Boolean
 * result.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class DoubleVerifyShowAction(private val homePageWrapper: CJUnifyPayHomePageWrapper): Function0<Boolean> {
    override fun invoke(): Boolean = homePageWrapper.showDoubleVerify()
}

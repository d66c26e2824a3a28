/*
 * Tells the provider's bindCardCallback, if set, that the entrance result is 1.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.lynx

class LynxBindCardEntranceCallback : () -> Unit {
    override fun invoke() {
        CJPayLynxBindCardProvider.bindCardCallback?.onEntranceResult("1")
    }
}

/*
 * Adapts a Boolean? callback to a (Boolean) -> Unit; only a false shown value reaches the wrapped
 * callback, and it arrives as false.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/** The retain engine is done: a card that did not show ([shown] false) leaves the page to show its native dialog. */
class ShowRetainDialogEndCallback(private val callback: (Boolean?) -> Unit) : (Boolean) -> Unit {
    override fun invoke(shown: Boolean) {
        if (!shown) callback.invoke(false)
    }
}

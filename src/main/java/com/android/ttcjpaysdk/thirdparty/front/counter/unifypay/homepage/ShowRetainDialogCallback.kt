/*
 * Adapts a Boolean? callback to a no-argument function, so every call reports true to the wrapped
 * callback.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/** The retain dialog card showed: the page's back press is answered (true, nothing more to do). */
class ShowRetainDialogCallback(private val callback: (Boolean?) -> Unit) : () -> Unit {
    override fun invoke() {
        callback.invoke(true)
    }
}

/*
 * Binds a boolean callback to a fixed result, so the call can be posted wherever a Runnable is
 * expected.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class DialogCallbackRunnable(val callback: (Boolean) -> Unit,
                                           val success: Boolean) : Runnable {

    override fun run() {
        callback.invoke(success)
    }

}

/*
 * Delivers a captured boolean result to a callback when run, so the call can be posted as a
 * Runnable.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class CJUnifyPayHomePageWrapperretainDialogManager21fetchDialogInfo111(
    val callback: (Boolean) -> Unit,
    val result: Boolean
) : Runnable {

    override fun run() {
        callback.invoke(result)
    }
}

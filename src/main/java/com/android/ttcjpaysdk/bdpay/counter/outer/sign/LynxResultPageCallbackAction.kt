/*
 * Adapter that runs the wrapped callback when the polling task finishes.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class LynxResultPageCallbackAction(
    private val callback: () -> Unit
) : () -> Unit {

    override fun invoke() {
        callback.invoke()
    }
}

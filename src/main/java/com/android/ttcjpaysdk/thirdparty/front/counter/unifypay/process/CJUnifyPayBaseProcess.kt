/*
 * Shared base of the pre-pay steps; its one flag, isRunning, is set and cleared by the pre-pay
 * wrapper.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

/** A pre-pay step of the unified cashier (bind card, credit activation...); [isRunning] while it waits for its result. */
abstract class CJUnifyPayBaseProcess {
    var isRunning: Boolean = false
}

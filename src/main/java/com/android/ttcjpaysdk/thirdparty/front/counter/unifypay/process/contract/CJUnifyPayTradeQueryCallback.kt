/*
 * One method only, which the adapter calls once it has handled the confirm.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

/** Lets an adapter that handles a confirm itself start the process's trade query. */
interface CJUnifyPayTradeQueryCallback {
    fun onTradeQueryStart()
}

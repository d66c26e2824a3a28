/*
 * Reports a back click to the given page monitor when run.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class PageMonitorBackPressRunnable(private val outer: UnifyPayPageMonitor) : Runnable {
    override fun run() {
        outer.reportBackClick()
    }
}

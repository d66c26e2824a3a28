/*
 * Passes the stored map, whose keys and values may be null, to the monitor's more-method report.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class PageMonitorMoreMethodRunnable(private val outer: UnifyPayPageMonitor, private val params: Map<String?, String?>) : Runnable {
    override fun run() {
        outer.reportMoreMethodClick(params)
    }
}

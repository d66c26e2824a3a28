/*
 * Reports a click on the top-right button to the page monitor when run.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class PageMonitorTopRightBtnClickRunnable(private val outer: UnifyPayPageMonitor) : Runnable {
    override fun run() {
        outer.reportRightClick()
    }
}

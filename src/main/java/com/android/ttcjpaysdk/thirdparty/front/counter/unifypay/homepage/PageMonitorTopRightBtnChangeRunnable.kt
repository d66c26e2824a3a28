/*
 * When run, reports to the page monitor that the top-right button was shown.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class PageMonitorTopRightBtnChangeRunnable(private val outer: UnifyPayPageMonitor) : Runnable {
    override fun run() {
        outer.reportRightButtonShow()
    }
}

/*
 * Reports an attempt to show a dialog to the page monitor when run.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class PageMonitorTryShowDialogRunnable (private val outer: UnifyPayPageMonitor) : Runnable {

    override fun run() {
        outer.reportTryShowDialog()
    }
}

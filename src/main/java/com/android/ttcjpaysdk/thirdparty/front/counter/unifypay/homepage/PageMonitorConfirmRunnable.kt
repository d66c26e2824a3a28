/*
 * Keeps a status and optional asset info from construction and passes them to the monitor's
 * confirm-click report when run.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean

class PageMonitorConfirmRunnable (private val outer: UnifyPayPageMonitor, private val status: Int, private val assetInfo: AssetInfoBean?) : Runnable {
    override fun run() {
        outer.reportConfirmClick(status, assetInfo)
    }
}

/*
 * Runnable that reports a dialog show attempt to the page monitor.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class TryShowDialogTask(private val owner: CJUnifyPayHomePageMonitor) : Runnable {
  override fun run() {
    owner.reportTryShowDialog()
  }
}

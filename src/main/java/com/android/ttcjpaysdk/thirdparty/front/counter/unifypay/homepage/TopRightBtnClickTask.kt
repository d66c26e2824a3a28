/*
 * Runnable that reports a top-right button click to the page monitor.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class TopRightBtnClickTask(private val owner: CJUnifyPayHomePageMonitor) : Runnable {
  override fun run() {
    owner.reportRightClick()
  }
}

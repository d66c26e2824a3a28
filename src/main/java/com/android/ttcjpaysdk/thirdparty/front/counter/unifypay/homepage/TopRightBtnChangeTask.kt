/*
 * Runnable that reports to the page monitor that the top-right button was shown.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class TopRightBtnChangeTask(private val owner: CJUnifyPayHomePageMonitor) : Runnable {
  override fun run() {
    owner.reportRightButtonShow()
  }
}

/*
 * Runnable that reports a back click to the page monitor when run.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class BackPressTask(private val owner: CJUnifyPayHomePageMonitor) : Runnable {
  override fun run() {
    owner.reportBackClick()
  }
}

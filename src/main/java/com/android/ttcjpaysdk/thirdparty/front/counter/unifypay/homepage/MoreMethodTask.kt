/*
 * Runnable that passes the given string map to the page monitor's more-method click report.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

class MoreMethodTask(private val owner: CJUnifyPayHomePageMonitor, private val params: Map<String, String>) : Runnable {
  override fun run() {
    owner.reportMoreMethodClick(params)
  }
}

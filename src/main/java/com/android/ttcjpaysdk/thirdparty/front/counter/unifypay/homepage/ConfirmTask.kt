/*
 * Runnable that passes a confirm click, with its type and possibly null asset info, to the page
 * monitor.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean

class ConfirmTask(private val owner: CJUnifyPayHomePageMonitor, private val type: Int, private val assetInfo: AssetInfoBean?) : Runnable {
  override fun run() {
    owner.reportConfirmClick(type, assetInfo)
  }
}

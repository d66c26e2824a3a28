/*
 * Right-button handler for the retention dialog. It tracks and logs the click, reports keep-pop
 * click "1" and dismisses the home page if the fragment exists, leaving the homepage state
 * unchanged.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class NativeDialogRightListener(private val wrapper: CJUnifyPayHomePageWrapperV2) : View.OnClickListener {
  override fun onClick(v: View?) {
    ViewEventTracker.onViewClick(v)
    CJLogger.i("CJUnifyPayHomePageWrapperV2", "nativeDialog right click")
    wrapper.pageMonitor.reportKeepPopClick("1")
    val fragment = wrapper.findHomePageFragment()
    fragment?.dismissHomePage()
  }
}

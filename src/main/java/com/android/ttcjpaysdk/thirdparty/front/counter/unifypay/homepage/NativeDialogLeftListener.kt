/*
 * Left-button handler for the retention dialog. It tracks and logs the click, reports keep-pop
 * click "0", closes the home page if the fragment exists, then moves the wrapper to the stored
 * state.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class NativeDialogLeftListener(private val wrapper: CJUnifyPayHomePageWrapperV2, private val state: UnifyPayHomepageState) : View.OnClickListener {
  override fun onClick(v: View?) {
    ViewEventTracker.onViewClick(v)
    CJLogger.i("CJUnifyPayHomePageWrapperV2", "nativeDialog left click")
    wrapper.pageMonitor.reportKeepPopClick("0")
    val fragment = wrapper.findHomePageFragment()
    fragment?.dismissHomePage()
    // The state is decided first and then handled with null, the same pair of calls that the
    // missing-fragment path uses.
    wrapper.decideCurrentHomepageState(state, false)
    wrapper.handleHomepageState(null)
  }
}

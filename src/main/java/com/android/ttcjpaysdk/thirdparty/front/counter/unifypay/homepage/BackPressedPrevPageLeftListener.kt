/*
 * Handles the left button of the dialog built by BackPressedPrevPageRunnable. It reports the click
 * as "0" and closes the dialog if a fragment is present.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class BackPressedPrevPageLeftListener(private val wrapper: CJUnifyPayHomePageWrapper, private val state: UnifyPayHomepageState) : View.OnClickListener {
    override fun onClick(v: View) {
        ViewEventTracker.onViewClick(v)
        CJLogger.i("CJUnifyPayHomePageWrapper", "nativeDialog left click")
        wrapper.pageMonitor.reportKeepPopClick("0")
        val fragment = wrapper.currentFragment()
        if (fragment != null) {
            fragment.dismissCommonDialog()
        }
        // The wrapper moves to the stored state and then dispatches it, which takes the homepage
        // back to that earlier state.
        wrapper.updateHomepageState(state, false)
        wrapper.dispatchHomepageState(null)
    }
}

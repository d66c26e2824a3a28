/*
 * Handles the right button of the same dialog. It reports the click as "1" and only closes the
 * dialog, so, unlike the left button, it leaves the homepage state unchanged.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class BackPressedPrevPageRightListener(private val wrapper: CJUnifyPayHomePageWrapper) : View.OnClickListener {
    override fun onClick(v: View) {
        ViewEventTracker.onViewClick(v)
        CJLogger.i("CJUnifyPayHomePageWrapper", "nativeDialog right click")
        wrapper.pageMonitor.reportKeepPopClick("1")
        val fragment = wrapper.currentFragment()
        if (fragment != null) {
            fragment.dismissCommonDialog()
        }
    }
}

/*
 * Handler for the left button of the native back-press dialog: it logs, reports keep-pop click
 * "0", dismisses the homepage if the wrapper finds its fragment, and then finishes payment with
 * code 104.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class CJUnifyPayHomePageWrapperV2OnBackPressedLeftClick(private val wrapper: CJUnifyPayHomePageWrapperV2) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "nativeDialog left click")
        wrapper.pageMonitor.reportKeepPopClick("0")
        wrapper.findHomePageFragment()?.dismissHomePage()
        wrapper.onFinishPayment(104, null)
    }
}

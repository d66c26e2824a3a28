/*
 * Handler for the right button of the native back-press dialog: it logs, reports keep-pop click
 * "1", and dismisses the homepage if a fragment is found, without finishing the payment.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class CJUnifyPayHomePageWrapperV2OnBackPressedRightClick(private val wrapper: CJUnifyPayHomePageWrapperV2) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "nativeDialog right click")
        wrapper.pageMonitor.reportKeepPopClick("1")
        wrapper.findHomePageFragment()?.dismissHomePage()
    }
}

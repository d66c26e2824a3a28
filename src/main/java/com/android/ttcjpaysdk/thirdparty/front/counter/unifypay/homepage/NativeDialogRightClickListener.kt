/*
 * Right button of the native dialog: reports "1" to the retain info model and closes the home page
 * fragment if found, without closeWithResultCode.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class NativeDialogRightClickListener(
    private val wrapper: CJUnifyPayHomePageWrapper
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        CJLogger.i("CJUnifyPayHomePageWrapper", "nativeDialog right click")
        wrapper.retainInfoModel.onDialogButtonClick("1")
        wrapper.findHomePageFragment()?.closeFragment()
    }
}

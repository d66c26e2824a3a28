/*
 * Left button of the native dialog: reports "0" to the retain info model, closes the home page
 * fragment if found, then closes the wrapper with result code 104.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class NativeDialogLeftClickListener(
    private val wrapper: CJUnifyPayHomePageWrapper
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        CJLogger.i("CJUnifyPayHomePageWrapper", "nativeDialog left click")
        wrapper.retainInfoModel.onDialogButtonClick("0")
        wrapper.findHomePageFragment()?.closeFragment()
        wrapper.closeWithResultCode(104, null)
    }
}

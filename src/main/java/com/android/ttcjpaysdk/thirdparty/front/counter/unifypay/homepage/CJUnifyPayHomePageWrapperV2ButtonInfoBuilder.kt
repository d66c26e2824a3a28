/*
 * Click listener for a closing button: a tap is recorded, the fragment's homepage is dismissed,
 * and then a tracking event is reported.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class CJUnifyPayHomePageWrapperV2ButtonInfoBuilder(val fragment: CJUnifyPayHomePageFragment,
                                                    val wrapper: CJUnifyPayHomePageWrapperV2,
                                                    val buttonInfo: CJPayButtonInfo?) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        fragment.dismissHomePage()
        // The action is null when buttonInfo is null, and the wrapper builds the event params from
        // it together with a fixed label.
        val eventParams = wrapper.buildPopEventParams(buttonInfo?.action, "关闭")
        CJWalletCashierBtmUtils.trackButtonClick("btm_module_click", "a24331.b60659.c83979.d71007", eventParams)
    }

}

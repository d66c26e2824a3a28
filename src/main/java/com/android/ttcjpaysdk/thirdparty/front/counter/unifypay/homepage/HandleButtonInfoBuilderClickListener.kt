/*
 * Click listener that closes the home page fragment and then tracks a btm click event for the
 * button's action, with a fixed source string.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.utils.CJWalletCashierBtmUtils
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class HandleButtonInfoBuilderClickListener(
    private val fragment: CJUnifyPayHomePageFragment,
    private val wrapper: CJUnifyPayHomePageWrapper,
    private val info: CJPayButtonInfo?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        fragment.closeFragment()
        CJWalletCashierBtmUtils.trackEvent(
            "btm_module_click",
            "a24331.b60659.c83979.d71007",
            wrapper.getBtmObject(info?.action, "关闭")
        )
    }
}

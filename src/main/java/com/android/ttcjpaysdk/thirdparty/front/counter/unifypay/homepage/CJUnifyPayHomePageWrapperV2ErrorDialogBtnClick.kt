/*
 * Click listener that records the tap through ViewEventTracker and then dismisses the given
 * fragment's homepage.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class CJUnifyPayHomePageWrapperV2ErrorDialogBtnClick(val fragment: CJUnifyPayHomePageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        fragment.dismissHomePage()
    }

}

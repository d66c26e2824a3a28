/*
 * Click listener that records the view click with ViewEventTracker and then closes the held home
 * page fragment.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.view.View
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class ErrorDialogBtnClickListener(
    private val fragment: CJUnifyPayHomePageFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        fragment.closeFragment()
    }
}

/*
 * Back-button listener for the activation toolbar: it reports the click to the view tracker,
 * closes the page through activityBridge, then logs a "返回" page click.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.view.View
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class InitToolbarListener(
    private val fragment: CcmActivateFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        // Closes the page before logging the click. A null trafficId is logged as an empty string.
        fragment.activityBridge?.close()
        fragment.logOpenPageClick(fragment.trafficId ?: "", "返回")
    }

}

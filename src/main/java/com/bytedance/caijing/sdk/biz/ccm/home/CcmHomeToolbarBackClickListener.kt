/*
 * Handles the toolbar back button by tracking the click, passing back to the activity bridge and
 * reporting the click.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class CcmHomeToolbarBackClickListener(val fragment: CcmHomeFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        ViewEventTracker.onViewClick(view)
        fragment.activityBridge.onBackClick()
        // When no traffic info exists, the report uses an empty traffic id.
        CcmEvent.reportHomeButtonClick(
            fragment.entrySource,
            fragment.cardManager.getTrafficBasicInfo()?.trafficId ?: "",
            fragment.cardManager.getCurrentCardStatus(),
            fragment.pageFrom,
            "返回"
        )
    }
}

/*
 * Handles a tap on the traffic notice's close control. It records the click with ViewEventTracker
 * and hides the notice board. It then sends the notice-close event with the entry source and the
 * traffic id.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class TrafficNoticeCloseClickListener(
    private val fragment: CcmHomeFragment,
    private val info: EntryTrafficInfo
) : View.OnClickListener {
    override fun onClick(v: View) {
        ViewEventTracker.onViewClick(v)
        fragment.hideNoticeBoard()
        val params = HashMap<String, Any>()
        params["source"] = fragment.entrySource
        params["traffic_id"] = info.trafficId
        CcmEvent.sendEvent("C_ridecode_first_page_notice_close", params)
    }
}

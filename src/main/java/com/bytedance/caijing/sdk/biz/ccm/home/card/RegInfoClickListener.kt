/*
 * Handles a tap on a card's registration info. It first notifies the route monitor. It then starts
 * a launch through the onLaunch callback, with a LaunchInfo stamped with elapsed realtime. Finally
 * it reports a click event carrying the city code, session id, traffic id, reg id and a localized
 * text.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.os.SystemClock
import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageRegInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

internal class RegInfoClickListener(
    private val onLaunch: (LaunchParam.LaunchInfo) -> Unit,
    private val manager: HomeCardManager,
    private val trafficInfo: EntryTrafficInfo,
    private val regInfo: EntryPageRegInfo
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        // The launch runs before the event report, so an exception thrown from onLaunch means no
        // event is reported.
        onLaunch.invoke(
            LaunchParam.LaunchInfo(
                timestamp = SystemClock.elapsedRealtime(),
                showReason = "104",
                flagFirst = false,
                flagSecond = true
            )
        )
        // 上报点击事件
        CcmEvent.report(
            cityCode = manager.params.getCityCode(),
            trafficId = trafficInfo.trafficId,
            eventLevel = 3,
            sessionId = manager.params.getSessionId(),
            originType = 1,
            regId = regInfo.regId,
            // 文案资源 cm_reg_go_complete_later
            content = manager.context.getString(1174929665)
        )
    }
}

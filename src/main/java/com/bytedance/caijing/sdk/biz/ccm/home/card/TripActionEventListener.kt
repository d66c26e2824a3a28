/*
 * Reacts to pushed entry/exit trip-result messages by reading the scan time, allowed interval,
 * result-page link, traffic id and action id from the event data. A message with an empty link, or
 * one that arrives after the allowed interval, is reported as not shown and dropped. Otherwise the
 * page is either handed to the trip page bridge for pre-rendering or opened directly as a hybrid
 * page and reported as shown.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.prerender.TripPageInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmHybrid
import com.bytedance.caijing.sdk.biz.ccm.push.ByteSyncEvent
import com.bytedance.caijing.sdk.biz.ccm.push.EventListener
import com.bytedance.memoryx.StringBuilderCache
import com.bytedance.ttcjpaysdk.code.common.util.UtcTime

/*
 * 进出站结果页信息通知监听器
 */
internal class TripActionEventListener(private val manager: HomeCardManager) : EventListener {

    override fun onReceiverEvent(event: ByteSyncEvent) {
        CcmLogger.i("CcmHomeCardManager", StringBuilderCache.release(StringBuilderCache.get().append("收到进出站结果页消息：").append(event)))

        val content = event.data
        val scanTime = content.optLong("scanTime")  // 扫码的时间戳，秒
        // Scan time is converted to milliseconds only for reporting; the age check below stays in
        // seconds.
        val scanTimeMS = scanTime * 1000
        val controlTimeInterval = content.optLong("controlTimeInterval")  // 服务器限制的扫码到拉起进出站页面结果页的时间间隔，秒
        val openLink = content.optString("tripActionOpenLink")  // 进出站结果页 URL
        val trafficId = content.optString("trafficId")
        val actionId = content.optString("actionId")

        if (openLink.isNullOrEmpty()) {
            CcmLogger.e("CcmHomeCardManager", "进出站页面URL为空")
            CcmEvent.report(manager.tripPageBridge.source, trafficId, actionId, false, 0, scanTimeMS, event.startTime, event.endTime)
            return
        }

        // For example, scanTime 1000 with controlTimeInterval 30 is dropped at 1031 because 31 >
        // 30, but still passes at 1030. A missing key reads as 0, so a missing interval drops any
        // message older than the current second.
        val currentTimeSecond = UtcTime.currentTimeMillis() / 1000

        if (currentTimeSecond - scanTime > controlTimeInterval) {
            CcmLogger.i("CcmHomeCardManager", "超出时间限制，不展示此进出站页面")
            CcmEvent.report(manager.tripPageBridge.source, trafficId, actionId, false, 0, scanTimeMS, event.startTime, event.endTime)
            return
        }

        val usePreRender = content.optBoolean("usePreRender", false)
        // No report is sent from this method in the pre-render branch. TripPageInfo carries the
        // same fields that the direct-open report uses.
        if (usePreRender) {
            CcmLogger.i("CcmHomeCardManager", "使用预渲染方案加载进出站页面")
            manager.tripPageBridge.preRender(TripPageInfo(manager.tripPageBridge.source, openLink, trafficId, actionId, scanTimeMS, event.startTime, event.endTime))
        } else {
            CcmLogger.i("CcmHomeCardManager", "使用常规方案加载进出站页面")
            // Taken before openUrl, and the report is sent as soon as openUrl returns, not from
            // TripActionResultLogger.
            val pushStartTime = System.currentTimeMillis()
            CcmHybrid.openUrl(manager.activity, openLink, TripActionResultLogger())
            CcmEvent.report(manager.tripPageBridge.source, trafficId, actionId, true, 4, scanTimeMS, event.startTime, event.endTime, pushStartTime)
        }
    }

}

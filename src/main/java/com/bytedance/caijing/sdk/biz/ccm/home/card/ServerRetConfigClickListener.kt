/*
 * Wraps another click listener for the server-configured card. Each tap is tracked, forwarded to
 * the wrapped listener, and then logged as a cert-error click with the source, traffic id and page
 * origin.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

/*
 * 服务端下发配置卡片的点击事件处理
 */
internal class ServerRetConfigClickListener(private val listener: View.OnClickListener,
                                            private val manager: HomeCardManager,
                                            private val basicInfo: TrafficBasicInfo
): View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        listener.onClick(v)

        // Unlike the other card wrappers, this logs a named event directly instead of calling
        // logCardClick, and it sends no card status.
        CcmEvent.logEvent("C_ridecode_first_page_cert_error_click",
            hashMapOf<String, Any>(
                "source" to manager.tripPageBridge.source,
                "traffic_id" to basicInfo.trafficId,
                "page_from" to manager.tripPageBridge.pageFrom,
            ))
    }
}

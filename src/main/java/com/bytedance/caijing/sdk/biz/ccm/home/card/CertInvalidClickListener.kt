/*
 * Wraps another click listener for the invalid-certificate card. Each tap goes first to the view
 * tracker and then to the wrapped listener, which does the real work. A card-click event is logged
 * only after that.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.CertInvalidCardView
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

/*
 * 证书失效卡片的点击事件处理
 */
internal class CertInvalidClickListener(private val listener: View.OnClickListener,
                                        private val manager: HomeCardManager,
                                        private val basicInfo: TrafficBasicInfo,
                                        private val cardView: CertInvalidCardView
): View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        listener.onClick(v)

        // The card status is read after the wrapped listener has run, so the event records
        // whatever state that listener left on cardView.
        CcmEvent.logCardClick(manager.tripPageBridge.source, basicInfo.trafficId, cardView.getCardStatus(), manager.tripPageBridge.pageFrom)
    }
}

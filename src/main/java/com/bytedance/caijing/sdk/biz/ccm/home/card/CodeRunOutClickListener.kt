/*
 * Wraps another click listener for the code-run-out card. A tap is tracked, forwarded to the
 * wrapped listener, and then logged as a card click with the status that cardView reports at that
 * moment.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.CodeRunOutCardView
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

internal class CodeRunOutClickListener(private val listener: View.OnClickListener, private val manager: HomeCardManager, private val basicInfo: TrafficBasicInfo, private val cardView: CodeRunOutCardView): View.OnClickListener {
    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        listener.onClick(v)

        CcmEvent.logCardClick(manager.tripPageBridge.source, basicInfo.trafficId, cardView.getCardStatus(), manager.tripPageBridge.pageFrom)
    }
}

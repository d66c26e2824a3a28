/*
 * Wraps a system error card's click listener. Each click is first tracked, then handled by the
 * wrapped delegate, and then reported as a card event.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import android.view.View
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.SystemErrorCardView
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker

class SystemErrorCardClickListener(
    private val delegate: View.OnClickListener,
    private val manager: HomeCardManager,
    private val targetTrafficId: String?,
    private val card: SystemErrorCardView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        ViewEventTracker.onViewClick(v)
        // The delegate runs before the event is sent.
        delegate.onClick(v)
        CcmEvent.sendEvent(
            manager.homeInfo.hostEventName,
            targetTrafficId.orEmpty(),
            card.cardStatus,
            manager.homeInfo.extraCommonParams
        )
    }

}

/*
 * A retry action for a system error card that reports the card's status through HomeCardManager
 * under the launch info's home tab.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.SystemErrorCardView

class SystemErrorRetryAction(
    private val manager: HomeCardManager,
    private val card: SystemErrorCardView,
    private val targetTrafficId: String?,
    private val launchInfo: LaunchParam.LaunchInfo,
) : () -> Unit {
    override fun invoke() {
        // A null target id becomes an empty string, and the remaining arguments are fixed at zero
        // or false.
        manager.reportCardEvent(card.cardStatus, targetTrafficId ?: "", launchInfo.homeTab, 0, 0L, 0, false)
    }
}

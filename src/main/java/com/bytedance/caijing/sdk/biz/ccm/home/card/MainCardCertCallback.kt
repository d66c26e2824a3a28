/*
 * A function object that turns a card certificate result into a request to show a new main card.
 * It is called with the certificate, a traffic group id, an event group id and a cache flag. It
 * forwards the stored basic info, traffic info and presenter to
 * HomeCardManager.showNewMainCardView, together with a copy of the launch info that carries the
 * two group ids.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.presenter.CardCertPresenter

class MainCardCertCallback(
    private val manager: HomeCardManager,
    private val basicInfo: TrafficBasicInfo,
    private val trafficInfo: EntryTrafficInfo,
    private val cardCertPresenter: CardCertPresenter,
    private val launchInfo: LaunchParam.LaunchInfo
) : (CardCert, Long, Int, Boolean) -> Unit {

    override fun invoke(
        cardCert: CardCert,
        trafficGroupId: Long,
        eventGroupId: Int,
        shouldCache: Boolean
    ) {
        manager.showNewMainCardView(
            basicInfo,
            trafficInfo,
            cardCert,
            cardCertPresenter,
            launchInfo.withCertInfo(
                LaunchParam.CardCertInfo(
                    trafficGroupId,
                    eventGroupId,
                    0,
                    0
                )
            )
        )
    }

}

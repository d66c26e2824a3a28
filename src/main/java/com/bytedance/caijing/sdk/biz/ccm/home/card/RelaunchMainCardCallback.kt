/*
 * Receives a newly obtained card certificate and rebuilds the main card with it. The loading
 * sequence and request status from the callback are combined with the refresh reason captured at
 * construction into a CardCertInfo. That CardCertInfo is attached to a copy of the launch info
 * through withCertInfo. It is then passed to the manager's showNewMainCardView together with the
 * basic info, the cached traffic info and the presenter.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficCacheInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.presenter.CardCertPresenter

// 证书回调，用新的证书信息展示主卡片
internal class RelaunchMainCardCallback(private val codeRefreshReason: Int,
                                        private val manager: HomeCardManager,
                                        private val basicInfo: TrafficBasicInfo,
                                        private val cacheInfo: TrafficCacheInfo,
                                        private val cardCertPresenter: CardCertPresenter,
                                        private val launchInfo: LaunchParam.LaunchInfo
): Function4<CardCert, Long, Int, Boolean, Unit> {
    override fun invoke(cert: CardCert, loadingSeq: Long, certRequestStatus: Int, isExpired: Boolean) {
        // The third argument is fixed at 0, and the refresh reason comes from the constructor
        // rather than from the certificate call.
        val certInfo = LaunchParam.CardCertInfo(loadingSeq, certRequestStatus, 0, codeRefreshReason)
        manager.showNewMainCardView(basicInfo, cacheInfo.trafficInfo, cert, cardCertPresenter, launchInfo.withCertInfo(certInfo))
    }
}

/*
 * Applies a traffic entry to a MainCardView, packaged as a Runnable. run saves the launch and
 * entry info on the view and refreshes the view's parts in a fixed order. It ends by asking the QR
 * code helper to refresh, passing forceRefresh and index through. The previous trafficInfo is read
 * before it is overwritten, because the Lynx step compares against it.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoRidePromotions
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

class UpdateTrafficInfoTask(
    private val mainCardView: MainCardView,
    private val launchInfo: LaunchParam.LaunchInfo,
    private val entryInfo: EntryTrafficInfo,
    private val index: Int,
    private val forceRefresh: Boolean,
) : Runnable {

    override fun run() {
        val curTraffic = mainCardView.trafficInfo
        mainCardView.launchInfo = launchInfo
        mainCardView.trafficInfo = entryInfo
        mainCardView.updateTrafficId(entryInfo.trafficCode)
        mainCardView.updateCardCover(entryInfo)

        mainCardView.updateServiceList(mainCardView.basicInfo, entryInfo.serviceList)
        // Null Lynx data only rebinds the containers. Data unequal to the previous entry's reloads
        // the cards, including when there was no previous entry. Equal data is skipped with a log
        // line.
        if (entryInfo.lynxCards == null) {
            mainCardView.bindLynxContainers()
        } else if (entryInfo.lynxCards != curTraffic?.lynxCards) {
            mainCardView.loadLynxCards(mainCardView.basicInfo, entryInfo)
        } else {
            CcmLogger.i("CcmMainCardView", "Lynx 卡片数据一致，不做刷新")
        }

        mainCardView.updateTrafficCard(entryInfo)
        mainCardView.showRegBannerHint()

        val promotionInfo: GoRidePromotions? = entryInfo.promotionInfo?.goRidePromotions()
        // Promotions load through the card manager only when they are enabled and have non-empty
        // content. Otherwise the QR refresh is reported at once with null promotions.
        if (promotionInfo?.enabled == true && promotionInfo.content.isNotEmpty()) {
            mainCardView.cardManager.loadGoRidePromotions(promotionInfo, UpdateTrafficInfoCallback(mainCardView, launchInfo, entryInfo))
        } else {
            CcmLogger.d("CcmMainCardView", "无营销数据")
            mainCardView.reportQrCodeRefresh(launchInfo, entryInfo, null)
        }

        mainCardView.updateQrCodeLogo(entryInfo)

        mainCardView.qrCodeHelper.refreshIfNeeded(
            scene = "14003",
            launchInfo = launchInfo,
            forceRefresh = forceRefresh,
            qrCodeSize = 0,
            index = index,
            callback = UpdateQrCodeIfNeedCallback(
                forceRefresh,
                mainCardView,
                index,
                launchInfo,
                mainCardView.basicInfo
            )
        )
    }
}

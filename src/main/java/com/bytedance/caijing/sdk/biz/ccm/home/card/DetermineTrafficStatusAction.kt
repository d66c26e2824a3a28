/*
 * Decides which home card to show for one traffic service once risk has been ruled out. It first
 * stores the service's basic info as JSON under "usage_record" and swaps an error card for the
 * loading card. It then branches on the card status: VALID refreshes or rebuilds the main card,
 * REVIEWING shows the reviewing card, and any other status shows the disabled card and drops this
 * service's cache and certificate. When there is no card at all, the activation card is shown.
 * Every branch except the disabled one saves a TrafficCacheInfo for the service.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficCacheInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageCityOpenInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.UpdateTrafficInfoTask
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil

/**
 * 判断交通服务卡片状态：
 * 1. VALID：刷新或添加主卡片
 * 2. REVIEWING：展示激活中卡片
 * 3. 其它状态：展示服务已停用卡片
 * 无卡片信息时展示激活服务卡片
 */
internal class DetermineTrafficStatusAction(
    private val manager: HomeCardManager,
    private val newLaunchInfo: LaunchParam.LaunchInfo,
    private val resp: QueryEntryResp,
    private val cityOpenInfo: EntryPageCityOpenInfo,
    private val trafficInfo: EntryTrafficInfo,
    private val useCache: Boolean
) : () -> Unit {
    override fun invoke() {
        // 记录交通服务使用信息
        val cache = manager.ccm.ccmBizCache
        // The usage record is written on every call, before any status check, and the fixed key
        // means each call overwrites the previous service's record, even when this service later
        // turns out to be disabled.
        cache.kvStore.putString(
            "usage_record",
            GsonUtil.toJson(
                TrafficBasicInfo(
                    trafficId = trafficInfo.trafficId,
                    trafficType = trafficInfo.trafficType,
                    cityCode = cityOpenInfo.cityCode,
                    cityName = cityOpenInfo.cityName
                )
            )
        )
        val basicInfo = TrafficBasicInfo(
            trafficId = trafficInfo.trafficId,
            trafficType = trafficInfo.trafficType,
            cityCode = cityOpenInfo.cityCode,
            cityName = cityOpenInfo.cityName
        )

        // 如果加载卡片视图为失败状态视图，切换为加载中
        if (manager.cardHost.getCurrentView() is IErrorStatusCardView) {
            // Only an error view is replaced here; any other current view is left as it is until a
            // branch below updates or replaces it.
            manager.showLoadingCardView()
        }

        val card = trafficInfo.card
        if (card != null) {
            // 根据卡片状态展示不同的卡片样式
            when (card.cardStatus) {
                "VALID" -> {
                    // 已激活
                    manager.ccm.trafficCacheInfoManager.save(
                        TrafficCacheInfo(
                            basicInfo = basicInfo,
                            trafficInfo = trafficInfo
                        )
                    )

                    // 刷新主卡片
                    val primaryCard = trafficInfo.card

                    val mainCardView = manager.cardHost.getMainCardView()
                    // Example: a main card already showing trafficId A, with a fresh VALID
                    // response for A, is updated in place; a response for B, or no main card at
                    // all, leads to building a new main card.
                    val canUpdateByExisted = mainCardView != null &&
                            basicInfo.trafficId == (mainCardView.trafficInfo?.trafficId ?: "")
                    if (canUpdateByExisted) {
                        CcmLogger.log("CcmHomeCardManager", "主卡片已经存在，直接更新展示数据")
                        // 当前主卡片存在，刷新为新拉取的交通服务信息
                        val action = UpdateTrafficInfoTask(
                            mainCardView!!,
                            newLaunchInfo,
                            trafficInfo,
                            0,
                            useCache
                        )
                        // The task is posted to the UI thread rather than run inline, because it
                        // is given the live main card view.
                        CJPool.runOnUIThread(action)
                    } else {
                        CcmLogger.log("CcmHomeCardManager", "主卡片不存在，或者业主不一致，直接添加新的主卡片")
                        // 主卡片不存在或业主不一致，添加新的主卡片
                        val cardCertPresenter = manager.createCardCertPresenter(
                            basicInfo,
                            primaryCard
                        )
                        // The presenter is stored on the manager before the fetch starts, so the
                        // manager holds the same instance that MainCardCertCallback receives.
                        manager.cardCertPresenter = cardCertPresenter
                        // The new main card is not shown here; MainCardCertCallback gets
                        // basicInfo, trafficInfo and the presenter, and handles the result of the
                        // certificate fetch.
                        cardCertPresenter.fetchCertInfo(
                            source = "14003",
                            launchInfo = newLaunchInfo,
                            useCache = useCache,
                            timeout = 0,
                            lastUserMode = 0,
                            fetchCertCallback = MainCardCertCallback(
                                manager = manager,
                                basicInfo = basicInfo,
                                trafficInfo = trafficInfo,
                                cardCertPresenter = cardCertPresenter,
                                launchInfo = newLaunchInfo
                            )
                        )
                    }
                }

                "REVIEWING" -> {
                    // 激活中
                    manager.ccm.trafficCacheInfoManager.save(
                        TrafficCacheInfo(
                            basicInfo = basicInfo,
                            trafficInfo = trafficInfo
                        )
                    )
                    // 刷新为激活中卡片
                    manager.showUnderReviewCardView(
                        newLaunchInfo,
                        trafficInfo,
                        trafficInfo.card,
                        trafficInfo.reviewStatusShowText
                    )
                }
                else -> {
                    // 展示服务已停用卡片
                    manager.showBlackListCardView(newLaunchInfo, basicInfo)
                    // 清空已激活缓存
                    manager.ccm.trafficCacheInfoManager.remove(trafficInfo.trafficId)
                    // Only this service's cache entry and certificate are cleared, unlike the risk
                    // path, which clears every one of them.
                    manager.ccm.cardCertManager.clearCert(trafficInfo.trafficId)
                }
            }
        } else {
            // With no card, the activation card is shown first; the service is then cached, as in
            // the VALID and REVIEWING branches.
            manager.showActivateServiceCardView(newLaunchInfo, basicInfo, trafficInfo)

            manager.ccm.trafficCacheInfoManager.save(
                TrafficCacheInfo(
                    basicInfo = basicInfo,
                    trafficInfo = trafficInfo
                )
            )
        }
    }
}

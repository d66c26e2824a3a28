/*
 * Gates the home card flow on the response's risk status. A "RISK" value shows the
 * service-disabled card and wipes every cached traffic entry and certificate. Any other value
 * hands the same inputs on to DetermineTrafficStatusAction.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryPageCityOpenInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp

/**
 * Implements a no-argument function, so it can be passed wherever a () -> Unit is expected; all of
 * its inputs are fixed at construction.
 */
internal class DetermineTrafficRiskAction(
    private val manager: HomeCardManager,
    private val newLaunchInfo: LaunchParam.LaunchInfo,
    private val cityOpenInfo: EntryPageCityOpenInfo,
    private val trafficInfo: EntryTrafficInfo,
    private val resp: QueryEntryResp,
    private val useCache: Boolean
) : () -> Unit {
    override fun invoke() {

        /*
         * 判断交通服务是否存在风险，如果风险：
         * 展示服务已停用卡片，并清空缓存
         *
         * 否则判断交通服务卡片状态
         */
        val determineTrafficStatusAction = DetermineTrafficStatusAction(
            manager = manager,
            newLaunchInfo = newLaunchInfo,
            resp = resp,
            cityOpenInfo = cityOpenInfo,
            trafficInfo = trafficInfo,
            useCache = this.useCache
        )
        // The match is exact and case-sensitive, so any value other than exactly "RISK" falls
        // through to the status check.
        when (resp.riskStatus) {
            "RISK" -> {
                // 交通服务存在风险场景
                manager.showBlackListCardView(
                    newLaunchInfo,
                    TrafficBasicInfo(
                        trafficId = trafficInfo.trafficId,
                        trafficType = trafficInfo.trafficType,
                        cityCode = cityOpenInfo.cityCode,
                        cityName = cityOpenInfo.cityName
                    )
                )
                // 清空已激活缓存
                manager.ccm.trafficCacheInfoManager.clearAll()
                // This runs after the disabled card is shown and clears all traffic entries and
                // all certificates, not only those of this trafficId, unlike the per-id removal in
                // the status action.
                manager.ccm.cardCertManager.clearAllCert()
            }
            else -> {
                // 交通服务不存在风险的场景
                determineTrafficStatusAction.invoke()
            }
        }
    }
}

/*
 * Works like the new-launch action, but handles the city from the response's reqCityOpenInfo
 * instead of its cityOpenInfo.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp

internal class QueryEntryReqLaunchAction(
    private val manager: HomeCardManager,
    private val newLaunchInfo: LaunchParam.LaunchInfo,
    private val resp: QueryEntryResp,
    private val targetTrafficId: String?,
    private val useCache: Boolean
) : () -> Unit {
    override fun invoke() {
        // The !! requires reqCityOpenInfo to be set; on a response without it, this throws
        // NullPointerException before the manager is called.
        val reqCityOpenInfo = resp.reqCityOpenInfo!!
        manager.handleCityOpenInfo(
            newLaunchInfo,
            resp,
            reqCityOpenInfo,
            targetTrafficId,
            useCache
        )
    }
}

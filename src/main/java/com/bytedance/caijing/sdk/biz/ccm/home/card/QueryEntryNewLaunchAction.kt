/*
 * Passes the response's cityOpenInfo to HomeCardManager.handleCityOpenInfo, together with the
 * launch info given at construction. This differs from the current-launch action, which creates
 * its launch info at run time.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp

internal class QueryEntryNewLaunchAction(
    private val manager: HomeCardManager,
    private val newLaunchInfo: LaunchParam.LaunchInfo,
    private val resp: QueryEntryResp,
    private val targetTrafficId: String?,
    private val useCache: Boolean
) : () -> Unit {
    override fun invoke() {
        manager.handleCityOpenInfo(
            newLaunchInfo,
            resp,
            resp.cityOpenInfo,
            targetTrafficId,
            useCache
        )
    }
}

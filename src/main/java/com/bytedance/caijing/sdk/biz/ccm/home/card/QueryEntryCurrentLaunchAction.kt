/*
 * Runs the manager's city-open handling on the response's own cityOpenInfo. A new LaunchInfo is
 * built through createNow when invoke runs, instead of taking one from the caller.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp

internal class QueryEntryCurrentLaunchAction(
    private val manager: HomeCardManager,
    private val resp: QueryEntryResp,
    private val targetTrafficId: String?,
    private val useCache: Boolean
) : () -> Unit {
    override fun invoke() {
        manager.handleCityOpenInfo(
            LaunchParam.LaunchInfo.createNow(),
            resp,
            resp.cityOpenInfo,
            targetTrafficId,
            useCache
        )
    }
}

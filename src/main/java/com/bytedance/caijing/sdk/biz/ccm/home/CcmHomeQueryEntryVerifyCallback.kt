/*
 * Handles a failed entry-data check. It first shows the fragment's system error card using the
 * launch info, request and cache flags it holds. It then reports a query failure under the stored
 * identity, with the reason prefixed.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryReq
import com.bytedance.memoryx.StringBuilderCache
import kotlin.jvm.internal.Lambda

class CcmHomeQueryEntryVerifyCallback(
    val fragment: CcmHomeFragment,
    val launchInfo: LaunchParam.LaunchInfo,
    val queryEntryReq: QueryEntryReq,
    val cacheValid: Boolean,
    val targetTrafficId: String?,
    val useCache: Boolean,
    val identity: Int
) : Lambda<Unit>(1), (String) -> Unit {

    /**
     * msg follows a fixed prefix, so "bad sign" is reported as "entry data verify fail: bad sign".
     */
    override fun invoke(msg: String) {
        fragment.showSystemErrorCard(launchInfo, queryEntryReq, cacheValid, targetTrafficId, useCache)
        val stringBuilder = StringBuilderCache.get()
        stringBuilder.append("entry data verify fail: ")
        stringBuilder.append(msg)
        fragment.reportQueryFailure(identity, launchInfo, targetTrafficId, ErrorInfo.ofMessage(StringBuilderCache.release(stringBuilder)))
    }
}

/*
 * Handles page info served from the prefetch cache by picking one of three outcomes: open the card
 * home, bind the cached page and report the open, or fall back to loadPageInfo for a network
 * fetch.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.QueryPageInfoResp
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import org.json.JSONObject

/**
 * Handles a page response served from the prefetch cache. The `true` passed to bindData and
 * reportOpenPage marks the data as cached.
 */
class LoadPageInfoCacheCallback(
    private val fragment: CcmActivateFragment,
    private val pageFrom: String,
    private val trafficId: String
) : (QueryPageInfoResp, JSONObject?) -> Unit {

    override fun invoke(resp: QueryPageInfoResp, dataJson: JSONObject?) {
        CcmLogger.info(TAG, "命中页面预取缓存")
        // An already opened card takes priority over showing the open page.
        if (resp.cardInfo != null) {
            CcmLogger.info(TAG, "卡已经开通，直接跳转到首页")
            fragment.openCardPage(resp.cardInfo!!)
        } else if (resp.openPageInfo != null) {
            fragment.bindData(resp, true)
            // The report uses the trafficId from the cached response, not the one this callback
            // was built with.
            CcmEvent.reportOpenPage(fragment.source, resp.trafficId, pageFrom, fragment.guideLogin, true)
        } else {
            // Neither card nor page info means the cache entry is unusable, so fetch again from
            // the network.
            CcmLogger.warn(TAG, "缓存数据有问题，直接从网络新拉取")
            // The fallback uses the constructor's trafficId and pageFrom, so a broken cache entry
            // does not change what the retry asks for.
            fragment.loadPageInfo(trafficId, pageFrom)
        }
    }

    companion object {
        private const val TAG = "CcmActivateFragment"
    }
}

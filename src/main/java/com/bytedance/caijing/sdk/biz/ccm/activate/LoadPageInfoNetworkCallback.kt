/*
 * Turns the network page-info answer into one of three actions: open the card home when cardInfo
 * is present, bind the page when openPageInfo is present, or call loadPageInfo again. A valid
 * response is required for the first two. A null or invalid response, an error callback, or a
 * valid response with neither field all take the reload path.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.activate.model.QueryPageInfoResp
import com.bytedance.caijing.sdk.biz.ccm.event.CcmEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import org.json.JSONObject

/**
 * Handles the network page-info response. Every outcome that neither navigates home nor binds data
 * ends in a network-only reload (loadPageInfo) with the same trafficId and pageFrom, which shows
 * the error view if that fails too.
 */
class LoadPageInfoNetworkCallback(
    private val fragment: CcmActivateFragment,
    private val trafficId: String,
    private val pageFrom: String
) : ICcmNetworkCallback {

    override fun onError(error: ErrorInfo) {
        CcmLogger.warn(TAG, "数据获取失败：${error}")
        fragment.loadPageInfo(trafficId, pageFrom)
    }

    override fun onSuccess(data: Any?, dataJson: JSONObject?) {
        // Nullable cast: null data passes, but non-null data of another type throws
        // ClassCastException.
        val resp = data as QueryPageInfoResp?
        if (resp != null && resp.isValid()) {
            // cardInfo is checked first, so a response that has both cardInfo and openPageInfo
            // goes home without binding.
            if (resp.cardInfo != null) {
                CcmLogger.info(TAG, "卡已经开通，直接跳转到首页")
                fragment.openCardPage(resp.cardInfo!!)
                return
            }
            if (resp.openPageInfo != null) {
                // 填充数据
                fragment.bindData(resp, false)
                CcmEvent.reportOpenPage(fragment.source, trafficId, pageFrom, fragment.guideLogin, false)
                return
            }
        } else {
            // When resp itself is null, the logged errorCode is "null".
            CcmLogger.warn(TAG, "数据获取失败: ${resp?.errorCode}")
        }
        // 数据不可用，重新拉取页面信息
        fragment.loadPageInfo(trafficId, pageFrom)
    }

    companion object {
        private const val TAG = "CcmActivateFragment"
    }
}

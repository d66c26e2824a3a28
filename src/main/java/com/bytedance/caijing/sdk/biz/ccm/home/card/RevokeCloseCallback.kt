/*
 * Handles the network reply to a request that revokes the close of a card. Both the success path
 * and the error path first hide the manager's loading indicator. A successful response, or either
 * of two specific error codes, ends in finishRevoke. That method marks the card's traffic id as
 * closed in both caches and relaunches the home card without a full reload. Any other outcome only
 * shows a toast.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmUI
import com.bytedance.memoryx.StringBuilderCache
import org.json.JSONObject

internal class RevokeCloseCallback(private val manager: HomeCardManager, private val cardInfo: CardInfo): ICcmNetworkCallback {

    override fun onSuccess(data: Any?, json: JSONObject?) {
        // The cast is to a nullable type, so null data gives null, but a non-null object of
        // another type throws.
        val response = data as CcmBaseResp?
        manager.showLoading(false)
        if (response == null) {
            CcmLogger.e("CcmHomeCardManager", "撤回关闭请求返回数据 null")
            CcmUI.showToast(manager.activity, com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_network_common_error)

            return
        }
        if (response.isSuccess()) {
            finishRevoke()
        } else {
            CcmLogger.e("CcmHomeCardManager", StringBuilderCache.release(StringBuilderCache.get().append("撤回关闭请求返回错误码：").append(response.errorCode)))
            // These two codes show a relaunch toast and still finish the revoke, so the cached
            // card state is updated just as on success.
            if (response.errorCode == "CM000409" || response.errorCode == "CM000420") {
                CcmUI.showToast(manager.activity, com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_scan_failed_relaunch_text)
                finishRevoke()
            } else {
                CcmUI.showToast(manager.activity, com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_network_common_error)
            }
        }
    }

    override fun onError(error: ErrorInfo) {
        manager.showLoading(false)
        CcmUI.showToast(manager.activity, com.bytedance.caijing.sdk.infra.base.impl.R.string.caijing_network_timeout_text)
    }

    private fun finishRevoke() {
        // Both caches are set before relaunchCcmInternal is called.
        manager.ccm.trafficCache().setClosed(cardInfo.trafficID, true)
        manager.ccm.cardStatusCache().setClosed(cardInfo.trafficID, true)
        manager.relaunchCcmInternal(scene = "10011", showReason = "105", basicInfo = cardInfo.parseTrafficBasicInfo(), isFullReload = false)
    }
}

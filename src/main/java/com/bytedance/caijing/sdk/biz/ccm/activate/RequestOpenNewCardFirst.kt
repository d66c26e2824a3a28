/*
 * Handles the answer to the first open-card request. A null or invalid response, or an error,
 * resets the activate button and reports the failure. A SUCCESS status either shows the success
 * state or opens the card home. Any other status goes to the fragment's handleOpenResult with
 * trafficId, pageFrom and posterPosition.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import org.json.JSONObject

/**
 * Handles the first open-card request. Loading is hidden on every path. Failure paths also reset
 * the activate button and log with an empty second argument.
 */
class RequestOpenNewCardFirst(
    activity: CcmActivateFragment,
    private val trafficId: String,
    private val pageFrom: String,
    private val posterPosition: String?
) : ICcmNetworkCallback {
    private val fragment = activity

    override fun onError(error: ErrorInfo) {
        CcmLogger.warn(TAG, "开通接口异常：$error")
        fragment.activateBtn.hideLoading()
        fragment.resetActivateButton()
        // checkType is "" on these paths, since no response has supplied one.
        fragment.logCheckError(trafficId, "", error)
    }

    /**
     * data is cast with a nullable cast, so null passes but data of any other type throws
     * ClassCastException.
     */
    override fun onSuccess(data: Any?, dataJson: JSONObject?) {
        // Loading is hidden before any branch, so each branch only decides whether to reset the
        // button.
        val resp = data as OpenNewCardResp?
        fragment.activateBtn.hideLoading()

        if (resp == null) {
            fragment.resetActivateButton()
            CcmLogger.warn(TAG, "首次请求开通接口失败，数据返回null")
            // Null data reports a fixed message through logCheckError, whereas an invalid response
            // goes to logCheckResult.
            fragment.logCheckError(trafficId, "", ErrorInfo.ofMessage("OpenNewCardResp null"))
            return
        }

        // Invalid responses are logged through logCheckResult with the server code and message,
        // using "" when either is absent.
        if (!resp.isValid()) {
            fragment.resetActivateButton()
            CcmLogger.warn(TAG, "首次请求开通接口失败，数据返回错误码：${resp.errorCode}")
            // Example: errorCode "E1" with no message logs ("E1", ""), and both null logs ("",
            // "").
            fragment.logCheckResult(trafficId, "", resp.errorCode ?: "", resp.errorMessage ?: "")
            return
        }

        // Only the exact status "SUCCESS" is handled here. Any other status, including null, goes
        // to handleOpenResult.
        if (resp.status == "SUCCESS") {
            // With both cardInfo and successPageInfo, the success page is shown and the card
            // saved. With cardInfo alone it goes straight to home without saveCardInfo.
            if (resp.cardInfo != null && resp.successPageInfo != null) {
                CcmLogger.info(TAG, "首次请求开通接口, 直接开卡成功")
                fragment.notifyOpenSuccess(resp.cardInfo!!, resp.successPageInfo!!)
                // Only the full-success path calls preCreateCardCert; the card-only path skips it.
                fragment.preCreateCardCert(resp.cardInfo!!)
                fragment.logOpenSuccess(trafficId, "")
            } else if (resp.cardInfo != null) {
                CcmLogger.info(TAG, "首次请求开通接口, 只有卡信息，直接跳转到首页")
                fragment.openCardPage(resp.cardInfo!!)
                // Both success branches call logOpenSuccess with "" as checkType.
                fragment.logOpenSuccess(trafficId, "")
            } else {
                // SUCCESS without cardInfo is treated as a failure.
                fragment.resetActivateButton()
                CcmLogger.warn(TAG, "开通成功数据返回 null")
                fragment.logCheckError(trafficId, "", ErrorInfo.ofDetail("success but cardInfo null"))
            }
        } else {
            // The button is neither reset nor changed here, and what happens next is left to
            // handleOpenResult.
            fragment.handleOpenResult(resp, trafficId, pageFrom, posterPosition)
        }
    }

    companion object {
        private const val TAG = "CcmActivateFragment"
    }
}

/*
 * Logs the outcome of an asynchronous report of a generated code. Network errors and unsuccessful
 * responses go to the error log, and successful responses go to the info log, all under the tag
 * CcmMainCardView.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import org.json.JSONObject

/**
 * 异步上报生码结果回调
 */
class ReflowQrCodeResultCallback : ICcmNetworkCallback {

    override fun onError(error: ErrorInfo) {
        CcmLogger.e("CcmMainCardView", "异步上报生码结果失败：$error")
    }

    override fun onSuccess(data: Any?, raw: JSONObject?) {
        // If data is null, the else branch runs and logs the return code as null.
        val result = data as CcmBaseResp?
        if (result != null && result.isSuccess) {
            CcmLogger.i("CcmMainCardView", "异步上报生码结果成功")
        } else {
            CcmLogger.e( "CcmMainCardView", "异步上报生码结果失败, RetCode：${result?.retCode}")
        }
    }

}

/*
 * Network callback for the after-check request. It casts the parsed data to CommonCheckResp and
 * stops with an error log when that gives null, the response is not a success, or no step is
 * built. Otherwise a password-check step goes to onCheckPwd with its verify data, and any other
 * step goes to onStepCode.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import org.json.JSONObject

class CommonCheckCallback(private val onCheckPwd: (String) -> Unit, private val onStepCode: (StepCode) -> Unit) :
    ICcmNetworkCallback {

    override fun onSuccess(data: Any?, json: JSONObject?) {
        val commonCheckRtn: CommonCheckResp? = data as CommonCheckResp?
        if (commonCheckRtn == null) {
            CcmLogger.e(
                "CommonCheckManager",
                "返回数据转换失败，" + json?.toString()
            )
            return
        }

        if (!commonCheckRtn.isSuccess()) {
            CcmLogger.e(
                "CommonCheckManager",
                "返回数据转换失败，" + json?.toString()
            )
            return
        }
        // A null step is logged and ends handling, so neither callback runs.
        val step: StepCode? = StepCode.create(commonCheckRtn.stepCode, 3)
        if (step == null) {
            CcmLogger.e(
                "CommonCheckManager",
                "StepCode null"
            )
            return
        }
        when (step) {
            StepCode.CHECK_CHECK_PWD -> {
                onCheckPwd.invoke(commonCheckRtn.pwdCheckData)
            }
            else -> {
                onStepCode.invoke(step)
            }
        }
    }

    /**
     * Request failures are only logged; neither callback is invoked.
     */
    override fun onError(error: ErrorInfo) {
        CcmLogger.e(
            "CommonCheckManager",
            "后置检查接口请求失败：$error"
        )
    }
}

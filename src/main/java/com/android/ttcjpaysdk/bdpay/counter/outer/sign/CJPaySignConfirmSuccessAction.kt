/*
 * Handles a finished sign-confirm response, after the loading indicator is hidden. A response that
 * passes isResponseOK is mapped to an integer result code and then takes one of three paths: it is
 * reported straight to the wrapper's resultCallback, shown on a hybrid result page opened through
 * generalPay, or shown on a native CJPaySignCompletePage. Any other response goes to
 * handleSignConfirmError. On both page paths the code is handed to CJPayToCompleteAction1 or
 * CJPayToCompleteAction2 instead of being delivered here.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayHostService
import com.android.ttcjpaysdk.base.utils.CJHybridSharedStorageUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignConfirmResponse
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

class CJPaySignConfirmSuccessAction(
    private val wrapper: CJPaySignOnlyWrapper,
    private val hasAddCard: Boolean,
    private val result: CJPaySignConfirmResponse?
) : () -> Unit {

    override fun invoke() {
        wrapper.hideLoading(null, false, hasAddCard)
        val response = result
        if (response != null && response.isResponseOK()) {
            // Maps sign_status to result codes: SUCCESS to 0, PROCESSING to 101 and FAIL to 102.
            // Any other value goes to 104.
            val cjResultCode = when (response.sign_status) {
                "SUCCESS" -> 0
                "FAIL" -> 102
                "PROCESSING" -> 101
                else -> 104
            }
            if (response.isDirectCallback()) {
                wrapper.logger.uploadConfirmCallback()
                wrapper.resultCallback.invoke(cjResultCode, null)
            } else {
                // Recorded on the shared callback center before either page is chosen, in addition
                // to being passed to the complete action.
                CJPayCallBackCenter.getInstance().resultCode = cjResultCode
                // A missing host service counts as unavailable, and an empty lynx_url also rules
                // out the hybrid page.
                val livePluginAvailable = (CJPayServiceManager.getInstance()
                    .getIService(ICJPayHostService::class.java)
                    ?.isLivePluginAvailable()
                    ?: false) && (response.lynx_url.isNotEmpty())
                // Even with the plugin available, the hybrid page opens only for credit sign-only
                // orders or a SUCCESS status. For example, a FAIL status on a non-credit order
                // falls through to the native page.
                if (livePluginAvailable && ((wrapper.outerPayBean?.isCreditSignOnly() == true) || response.sign_status == "SUCCESS")) {
                    val completeAction = CJPayToCompleteAction1(wrapper, cjResultCode)
                    val responseStr = if (wrapper.outerPayBean?.isCreditSignOnly() == true) response.common_result_page_info_str else response.voucher_promotion_put_info
                    // The response string chosen for the order type is stored under this fixed key
                    // in the shared hybrid storage map before the page is opened.
                    CJHybridSharedStorageUtils.getCacheDataMap().put("CJPayCJOrderResultResponse", responseStr)
                    // If generalPay is null, this branch opens no page and invokes no complete
                    // action.
                    CJPayCallBackCenter.getInstance().generalPay?.let { generalPay ->
                        try {
                            val jsonObject = JSONObject()
                            jsonObject.put("schema", response.lynx_url)
                            generalPay.pay(wrapper.activity, jsonObject.toString(), 98, "", "", "", "from_native", wrapper.outerPayBean?.hostInfo, LynxResultPageCallback(completeAction, wrapper))
                        } catch (e: Exception) {
                            // A failure to build the request or open the page is only logged.
                            CJLogger.e("CJPaySignWrapper", "openLynxResultPage error", e)
                        }
                    }
                } else {
                    val signResultPageBean = CJSignHelper.toSignResultPageBean(response)
                    val safeContext = wrapper.activity
                    val completeAction2 = CJPayToCompleteAction2(wrapper, cjResultCode)
                    CJPaySignCompletePage(signResultPageBean, safeContext, 2131886335, false, completeAction2, wrapper.logger.pageEventTracker).showSafely(wrapper.activity)
                }
            }
            // The sign result is uploaded for every OK response, whichever path was taken.
            wrapper.logger.uploadSignResult(response.sign_status, response.code, response.msg, true)
        } else {
            // A null response passes a null code and a null message.
            wrapper.handleSignConfirmError(response?.code, response?.msg)
        }
    }
}

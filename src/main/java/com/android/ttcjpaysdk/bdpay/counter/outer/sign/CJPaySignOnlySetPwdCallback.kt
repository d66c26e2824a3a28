/*
 * Parses the set-password result JSON for a credit sign-only flow. A user cancel returns at once,
 * code 1 queries the credit set-password sign scene with the returned token, and any other code
 * shows a toast. Only non-cancel outcomes are logged, and a result that fails to parse is ignored.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.ttcjpayapi.IGeneralPay

import org.json.JSONObject

class CJPaySignOnlySetPwdCallback(
    private val wrapper: CJPaySignOnlyWrapper,
) : IGeneralPay.IGeneralPayCallback {

    override fun onResult(resultCode: Int, result: String?, extra: String?) {
        try {
            val json = JSONObject(result)
            val code = json.optInt("code")
            if (json.optInt("is_cancel_pay") == 1) {
                return
            }
            if (code == 1) {
                val params = JSONObject()
                val token = json.optString("token")
                params.safePut("token", token)
                wrapper.querySignScene(false, CJPaySignOnlyWrapper.SignQueryScene.CREDIT_SIGN_SET_PWD, true, params) {
                    wrapper.onCreditSignFlowDone()
                }
            } else {
                CJPayBasicUtils.displayToast(wrapper.context, wrapper.activity.getString(1174930451))
            }

            // This comes after the branch, so a cancel never reaches it.
            wrapper.logger.uploadSetPwdResult(code.toString(), code == 1)
        } catch (e: Exception) {
        }
    }
}

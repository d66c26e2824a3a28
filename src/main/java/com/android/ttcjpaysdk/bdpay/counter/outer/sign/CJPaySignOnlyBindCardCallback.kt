/*
 * Handles the outcome of a bind-card flow started from the sign-only counter. It passes the card
 * data to an optional result callback, decides whether binding succeeded, starts the matching sign
 * query on the wrapper and logs the outcome.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.thirdparty.utils.ExperimentHelper

import org.json.JSONObject

class CJPaySignOnlyBindCardCallback(
    private val isNative: Boolean,
    private val wrapper: CJPaySignOnlyWrapper,
    private val resultCallback: Function2<JSONObject?, String?, Unit>?,
) : INormalBindCardCallback {

    /**
     * Native processing is used only when the Lynx bind-card experiment is off; the lambda logs,
     * as 1 or 0, whether the experiment value was missing and what it was.
     */
    override fun useNativeProcess(): Boolean {
        return !ExperimentHelper.isLynxBindCardEnabled { isValueNullOrEmpty, abTestValue ->
            wrapper.logger.uploadBindCardMonitor(if (isValueNullOrEmpty) 1 else 0, if (abTestValue) 1 else 0)
        }
    }

    override fun onBindCardResult(
        bankCardInfo: JSONObject?,
        bizOrderNo: String?,
        extraInfo: JSONObject?
    ) {
        // The result callback runs before the null check, so it also sees a null card.
        resultCallback?.invoke(bankCardInfo, bizOrderNo)
        if (bankCardInfo == null) {
            return
        }
        val bankCardId = bankCardInfo.optString("bank_card_id")
        val bindCardResult = extraInfo?.optInt("bind_card_result")
        // Native flows count bind_card_result 0 as success, and either flow succeeds with a
        // non-empty bank_card_id. A Lynx result with code 0 but no card id is a failure, and so is
        // a native one with no extraInfo, since bindCardResult is then null.
        val isSuccess = (isNative && bindCardResult == 0) || (bankCardId.isNotEmpty())
        if (isSuccess) {
            val isCancelSetPwd = extraInfo?.optInt("is_cancel_set_password") == 1
            if (wrapper.outerPayBean?.isCreditSignOnly() == true) {
                // If the user cancelled setting a password, the credit query runs with no token
                // params and no completion step.
                if (isCancelSetPwd) {
                    wrapper.querySignScene(false, CJPaySignOnlyWrapper.SignQueryScene.CREDIT_SIGN_BIND_CARD, true, null, null)
                } else {
                    val params = JSONObject()
                    extraInfo?.let {
                        val tmp_token = extraInfo.optString("token")
                        // Uses token, falling back to cardbind_token when token is empty.
                        params.safePut("token", if (tmp_token.isEmpty()) extraInfo.optString("cardbind_token") else tmp_token)
                        params.safePut("token_scene", extraInfo.optString("token_scene"))
                    }
                    wrapper.querySignScene(false, CJPaySignOnlyWrapper.SignQueryScene.CREDIT_SIGN_BIND_CARD, true, params) {
                        wrapper.onCreditSignFlowDone()
                    }
                }
            } else {
                val params = JSONObject()
                extraInfo?.let {
                    val tmp_token = extraInfo.optString("token")
                    params.safePut("token", if (tmp_token.isEmpty()) extraInfo.optString("cardbind_token") else tmp_token)
                    params.safePut("token_scene", extraInfo.optString("token_scene"))
                }
                // Non-credit orders query the plain bind-card scene and then finish the ordinary
                // sign flow.
                wrapper.querySignScene(false, CJPaySignOnlyWrapper.SignQueryScene.BIND_CARD, true, params) {
                    wrapper.onSignFlowDone()
                }
            }
            wrapper.logger.uploadBindCardResult("1", if (isNative) "Native" else "Lynx", if (isCancelSetPwd) "1" else "0")
        } else {
            wrapper.logger.uploadBindCardResult("0", if (isNative) "Native" else "Lynx", "")
        }
    }

    override fun onBindCardCancel(cancelReason: String?) {
        wrapper.logger.uploadBindCardResult("0", if (isNative) "Native" else "Lynx", "")
    }

    /**
     * Only the native flow goes back to the sign page.
     */
    override fun onEntranceResult(result: String) {
        if (isNative) {
            wrapper.gotoSignPage(null, false, true)
        }
    }
}

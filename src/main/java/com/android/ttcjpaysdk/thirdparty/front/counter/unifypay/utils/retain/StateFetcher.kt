/*
 * Turns the home page's verify type, method validity, selected operation and user info into a
 * CJPayRetainContactInfo for the retain engine. All inputs are fixed at construction, so a new
 * StateFetcher is needed to reflect a change in the page's state.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.utils.retain

import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayBehavior
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayFunction
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayProcess
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayRetainContactInfo
import com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean.CJPayUserState

/**
 * Where the home page is when the user leaves it, as the retain decision names it: the page's
 * process, the verify it asks for (none when the method cannot pay), the user's action and state.
 */
class StateFetcher(
    private val verifyType: UnifyPreVerifyType?,
    private val isMethodValid: Boolean,
    private val isOperationSelected: Boolean?,
    private val process: CJPayProcess,
    private val behavior: CJPayBehavior,
    private val userInfo: UnifyCashierRenderInfo.UserInfo?,
) {
    fun getContactInfo(): CJPayRetainContactInfo {
        // An invalid method maps to Default whatever the verify type: VERIFY_TYPE_PWD with
        // isMethodValid false gives Default.
        val function = if (!isMethodValid) {
            CJPayFunction.Default
        } else {
            // Each non-default function covers one or two verify types; types not listed here, and
            // a null type, give Default.
            when (verifyType) {
                UnifyPreVerifyType.VERIFY_TYPE_PWD -> CJPayFunction.Password
                UnifyPreVerifyType.VERIFY_TYPE_SMS, UnifyPreVerifyType.VERIFY_TYPE_RISK_SMS -> CJPayFunction.SMS
                UnifyPreVerifyType.VERIFY_TYPE_FINGERPRINT, UnifyPreVerifyType.VERIFY_TYPE_LOCAL_FINGERPRINT -> CJPayFunction.Finger
                UnifyPreVerifyType.VERIFY_TYPE_ONE_STEP_PAY, UnifyPreVerifyType.VERIFY_TYPE_SKIP_VERIFY -> CJPayFunction.NoPassword
                else -> CJPayFunction.Default
            }
        }
        // The user's state is the server's auth status; a chosen pay-and-X operation counts as the
        // user going on with the offer.
        val userState = userInfo?.let {
            // Without user info the state is null. An isOperationSelected of null counts as not
            // selected, so auth_status is used.
            CJPayUserState.fromValue(if (isOperationSelected == true) "operation_selected" else it.auth_status)
        }
        // Process and behavior pass through exactly as given to the constructor.
        return CJPayRetainContactInfo(process, function, behavior, userState)
    }
}

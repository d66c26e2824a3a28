/*
 * Queries the sign info for the outer pay bean once and turns the answer into a page. A failed
 * call or a not-OK answer goes to the sign-only page's error handler, and an empty template goes
 * to the sign-only page. Any other answer gets one of three std wrappers, drawn into rootView with
 * this manager as their action sink. The manager keeps the wrapper so back presses reach it and
 * records the mobile mask the wrapper reports. When the sign ends, it releases the wrapper before
 * reporting the result code.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Activity
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterBDPayCounterModel
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.CJAPSignStdWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.CJCreditSignStdWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.CJSignOnlyStdWrapper

/**
 * Starts the sign page for the bean's sign token: it queries the sign info once and opens the page
 * the answer's template (sign_information.template_id) names — none: the sign-only page
 * ([signOnlyPage] builds it and gets the answer, or the query's error); for a credit sign
 * (payscore_apply_token) the credit std page; [TEMPLATE_SIGN_ONLY_STD] the sign-only std page; any
 * other template the AP std page. The flow's end ([onFinish] with the result code) goes back to the
 * caller.
 */
class CJSignManager(
    private val activity: Activity,
    private val outerPayBean: CJOuterPayBean?,
    private val hostInfo: CJPayHostInfo?,
    private val onFinish: (Int) -> Unit,
    private val signOnlyPage: () -> CJPaySignOnlyWrapper
) : AbsCJSignWrapper.ISignAction {

    val rootView = FrameLayout(activity)
    var wrapper: AbsCJSignWrapper? = null
        private set
    var mobileMask: String = ""
        private set

    fun start() {
        CJPayOuterBDPayCounterModel().signInfoQuery(outerPayBean, object : ICJPayNetWorkCallback<CJPaySignInfoQueryResponse> {
            override fun onSuccess(data: CJPaySignInfoQueryResponse?) {
                // A not-OK answer is handled exactly like a network failure.
                if (data?.isResponseOK() != true) return onFailure(data?.code, data?.msg)
                val template = data.sign_information.template_id
                if (template.isEmpty()) {
                    signOnlyPage().handleSignInfoQueryResult(false, data, CJPaySignOnlyWrapper.SignQueryScene.FIRST)
                    return
                }
                val signWrapper = when {
                    // The credit check comes first: a credit-sign bean gets the credit page
                    // whatever non-empty template the answer names, but an empty template still
                    // sends it to the sign-only page.
                    outerPayBean?.isCreditSignOnly == true -> CJCreditSignStdWrapper(rootView, activity, outerPayBean, hostInfo, this@CJSignManager)
                    template == TEMPLATE_SIGN_ONLY_STD -> CJSignOnlyStdWrapper(rootView, activity, outerPayBean, hostInfo, this@CJSignManager)
                    else -> CJAPSignStdWrapper(rootView, activity, outerPayBean, hostInfo, this@CJSignManager)
                }
                // Stored before the wrapper gets its data, so an onSignFinish it calls from then
                // on releases this wrapper.
                wrapper = signWrapper
                // Only the credit wrapper takes the answer through onInitResult; the others take
                // it through onSignInfoResult.
                if (signWrapper is CJCreditSignStdWrapper) signWrapper.onInitResult(data) else signWrapper.onSignInfoResult(data)
                signWrapper.onSignAction()
                signWrapper.bindLoggerView()
            }

            override fun onFailure(code: String?, msg: String?) {
                signOnlyPage().handleSignInfoQueryError(CJPaySignOnlyWrapper.SignQueryScene.FIRST, code, msg)
            }
        }, null, false)
    }

    /**
     * False while no std wrapper exists, as before the answer arrives or on the sign-only path.
     */
    fun onBackPressed(): Boolean = wrapper?.onBackPressed() ?: false

    override fun onQueryFinish(mobileMask: String, success: Boolean) {
        // Only the mask is kept; the success flag is not stored.
        this.mobileMask = mobileMask
    }

    override fun onSignFinish(resultCode: Int) {
        wrapper?.release()
        onFinish(resultCode)
    }

    companion object {
        /** The template of the sign-only standard page. */
        const val TEMPLATE_SIGN_ONLY_STD = "sign_only_std"
    }
}

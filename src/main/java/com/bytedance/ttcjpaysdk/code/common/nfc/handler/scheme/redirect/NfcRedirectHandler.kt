/*
 * Starts from an nfc_redirect URI. It reads the tag's fields, starts a token check through
 * NfcVerifyTokenProcessor, and acts on the answer's strategy on the UI thread once the answer
 * arrives. Each path yields a short result label, which the processor's session reports together
 * with the total time.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect

import android.app.Activity
import android.net.Uri
import android.widget.Toast
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.R
import com.bytedance.ttcjpaysdk.code.common.api.SchemeParams
import com.bytedance.ttcjpaysdk.code.common.nfc.HandleResultCallback
import com.bytedance.ttcjpaysdk.code.common.nfc.NfcExperimentHandler
import com.bytedance.ttcjpaysdk.code.common.nfc.NfcMetaData
import com.bytedance.ttcjpaysdk.code.common.nfc.SchemeRouteParam
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.IVerifyTokenProcessor
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.NfcVerifyTokenProcessor
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.VerifyTokenCode
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.VerifyTokenParam
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.VerifyTokenRespBean
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify.VerifyTokenStrategyType
import com.bytedance.ttcjpaysdk.code.common.router.CJPayCodeRouter
import kotlin.jvm.internal.Ref

/**
 * An NFC tag's redirect: verifies the tag's token, then by the strategy of the answer's code opens
 * the scheme it leads to (ROUTE; only the module's own schemes unless the white-list bypass is on),
 * asks the user to log in (NO_LOGIN) or reports the error (ERROR), where the no-NFC experiment
 * opens the pay-code page instead.
 */
object NfcRedirectHandler {
    private const val TAG = "NfcRedirectHandler"

    /**
     * True means the check has started, not that a page opened; it returns false only when the URI
     * has no token.
     */
    fun handle(activity: Activity?, uri: Uri): Boolean {
        val meta = NfcMetaData(uri.getQueryParameter("tid"), uri.getQueryParameter("action"),
            uri.getQueryParameter("bid"), uri.getQueryParameter("token"))
        if (meta.token.isNullOrEmpty()) return false
        // timeout=3000 gives 3000 ms; a missing, non-numeric, zero or negative value falls back to
        // VerifyTokenParam.DEFAULT_TIMEOUT, which is 5000.
        val timeout = uri.getQueryParameter("timeout")?.toLongOrNull()?.takeIf { it > 0 } ?: VerifyTokenParam.DEFAULT_TIMEOUT
        // Each tag read gets its own processor, which owns this redirect's loading view and the
        // session whose analytics are reported below.
        val processor = NfcVerifyTokenProcessor(activity)
        processor.verifyToken(VerifyTokenParam(meta, timeout), object : IVerifyTokenProcessor.VerifyTokenCallback {
            override fun onFinish() = CJLogger.i(TAG, "verify finished")

            override fun onResult(code: VerifyTokenCode, strategy: VerifyTokenStrategyType, response: VerifyTokenRespBean?) {
                // Routing opens activities and shows toasts, so the strategy runs on the UI thread
                // whatever thread the network answer came on.
                CJPool.runOnUIThread(Runnable {
                    val result = onStrategy(activity, strategy, response)
                    CJLogger.i(TAG, "code=$code strategy=$strategy result=$result")
                    // The label from onStrategy becomes the event's result, and report also
                    // records the total time since the session began.
                    processor.LIZJ.value.LIZJ.report(result)
                })
            }
        })
        return true
    }

    private fun onStrategy(activity: Activity?, strategy: VerifyTokenStrategyType, response: VerifyTokenRespBean?): String {
        when (strategy) {
            VerifyTokenStrategyType.ROUTE -> {
                val target = response?.schema
                if (target.isNullOrEmpty()) {
                    toast(R.string.cj_pay_nfc_redirect_error)
                    return "no_target"
                }
                if (!target.startsWith(CJPayCodeRouter.SCHEME_PREFIX) && !NfcExperimentHandler.isAllowRouteByPassWhiteList()) {
                    toast(R.string.cj_pay_nfc_redirect_error)
                    return "not_allowed"
                }
                val routeParam = SchemeRouteParam(target)
                // The router decides whether it can open the scheme; a false answer from it is
                // reported as route_failed.
                val opened = CJPayCodeRouter.routeToTargetPage(activity, (routeParam.param as SchemeParams).schemeUrl)
                return if (opened) "route" else "route_failed"
            }
            VerifyTokenStrategyType.NO_LOGIN -> {
                toast(R.string.cj_pay_nfc_redirect_no_login)
                return "no_login"
            }
            VerifyTokenStrategyType.ERROR -> {
                if (NfcExperimentHandler.isAllowBizByNoNfcWay()) {
                    // Starts false; HandleResultCallback gets the ref and the route outcome, and
                    // the label below reads whatever it left there.
                    val degraded = Ref.BooleanRef()
                    val callback = HandleResultCallback(degraded)
                    // When no-NFC is allowed, an error still takes the user to the pay-code home
                    // page instead of showing a toast.
                    if (CJPayCodeRouter.routeToTargetPage(activity, CJPayCodeRouter.SCHEME_PREFIX + CJPayCodeRouter.PAGE_FKM_MAIN)) {
                        callback.onSuccess()
                    } else {
                        callback.onFail("-1", "route failed")
                    }
                    return if (degraded.element) "degrade" else "error"
                }
                toast(R.string.cj_pay_nfc_redirect_error)
                return "error"
            }
        }
    }

    /**
     * Uses the application context, so toasts show even when the redirect arrived without an
     * activity.
     */
    private fun toast(resId: Int) = Toast.makeText(CJEnv.getApplication(), resId, Toast.LENGTH_SHORT).show()
}

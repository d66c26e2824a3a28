/*
 * Maps a code-module scheme to a page. It checks the prefix and takes the URI path as the page
 * name. For each known page it starts that page's activity with the query values as extras, except
 * nfc_redirect, which it hands to NfcRedirectHandler.
 */
package com.bytedance.ttcjpaysdk.code.common.router

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.android.ttcjpaysdk.base.framework.CJPayActivityManager
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.NfcRedirectHandler
import com.bytedance.ttcjpaysdk.code.fkm.home.FkmHomeActivity
import com.bytedance.ttcjpaysdk.code.fkm.nfc.NfcPayActivity
import com.bytedance.ttcjpaysdk.code.skm.view.CJSkmPayeeCodeActivity

/**
 * Opens the pay-code module's schemes, sslocal://codepay/<page>?<params>:
 * skm_main_page (payee code, ?source=), fkm_main_page (pay code), nfc_pay (?code=&token=) and
 * nfc_redirect (?token=&tid=&action=&bid=: checks an NFC tag's token, then opens what it leads to).
 * False when the scheme is not one of these.
 */
object CJPayCodeRouter {
    const val SCHEME_PREFIX = "sslocal://codepay/"
    const val PAGE_SKM_MAIN = "skm_main_page"
    const val PAGE_FKM_MAIN = "fkm_main_page"
    const val PAGE_NFC_PAY = "nfc_pay"
    const val PAGE_NFC_REDIRECT = "nfc_redirect"

    @JvmStatic
    fun routeToTargetPage(activity: Activity?, scheme: String): Boolean {
        CJLogger.i("CJPayCodeRouter", "route: $scheme")
        // The prefix check is exact and case-sensitive, so any other scheme returns false before
        // parsing.
        if (!scheme.startsWith(SCHEME_PREFIX)) return false
        val uri = Uri.parse(scheme)
        // Falls back to the current activity, then to the application context, so routing can
        // still start a page without a caller activity.
        val context: Context = activity ?: CJPayActivityManager.currentActivity() ?: CJEnv.getApplication()
        val router = CJPayRouterAPI.getInstance()
        when (uri.path.orEmpty().trim('/')) {
            PAGE_SKM_MAIN -> router.build(CJSkmPayeeCodeActivity::class.java)
                .withString(CJSkmPayeeCodeActivity.EXTRA_SOURCE, uri.getQueryParameter("source"))
                .navigation(context)
            PAGE_FKM_MAIN -> router.build(FkmHomeActivity::class.java).navigation(context)
            PAGE_NFC_PAY -> router.build(NfcPayActivity::class.java)
                .withString(NfcPayActivity.EXTRA_CODE, uri.getQueryParameter("code"))
                .withString(NfcPayActivity.EXTRA_TOKEN, uri.getQueryParameter("token"))
                .navigation(context)
            // With only the application context, the cast gives null and the redirect runs without
            // a loading view.
            PAGE_NFC_REDIRECT -> return NfcRedirectHandler.handle(context as? Activity, uri)
            else -> return false
        }
        return true
    }
}

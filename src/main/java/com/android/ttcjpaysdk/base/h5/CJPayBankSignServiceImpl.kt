/*
 * Holds at most one preloaded CJPayBankWebView between sign sessions. preloadWebView creates it on
 * an application-context wrapper, and startUnusedReleaseTimer arms a main-thread timer that
 * destroys it if nobody uses it. takePreloadedWebView hands it to the next CJPayBankSignActivity,
 * cancels the timer and points the wrapper at that activity. openSignPage packs
 * CJPayBankSignParams into string extras for the activity, and openOverlayPage hands the schema to
 * the H5 service.
 */
package com.android.ttcjpaysdk.base.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.annie.CJPayBankWebView
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayBankSignService
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.CJPayBankSignBackHookParams
import com.android.ttcjpaysdk.base.service.bean.CJPayBankSignParams
import com.android.ttcjpaysdk.base.service.bean.H5SchemeParamBuilder
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * The bank sign page service: the sign page is [CJPayBankSignActivity] over a [CJPayBankWebView],
 * which may be made ahead of time ([preloadWebView]) and is then taken by the next sign page. The
 * overlay page (shown when the user backs out of the bank's page) opens in the H5 container.
 */
class CJPayBankSignServiceImpl : ICJPayBankSignService {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared by whichever of take or release runs first, so the same view is never handed out
     * twice or destroyed after it was taken.
     */
    private var preloaded: CJPayBankWebView? = null
    /**
     * Kept as one Runnable instance so removeCallbacks can cancel the pending release.
     */
    private val releaseTask = Runnable { releasePreloadedWebView() }

    override fun preloadWebView(context: Context?, preConnectUrls: Array<String>, prefetchUrls: Array<String>): WebView? {
        // Falls back to the host's application context; with neither, no view is made and null is
        // returned.
        val base = context ?: CJPayHostInfo.applicationContext ?: return null
        // A second preload while a view is waiting returns the existing view instead of making
        // another.
        preloaded?.let { return it }
        return try {
            // The view starts on the application context wrapped in MutableContextWrapper, so it
            // holds no activity until takePreloadedWebView swaps the base context.
            CJPayBankWebView(MutableContextWrapper(base.applicationContext ?: base)).also {
                preloaded = it
                CJLogger.i(TAG, "preloaded, preconnect ${preConnectUrls.filter { u -> u.isNotEmpty() }}, prefetch ${prefetchUrls.filter { u -> u.isNotEmpty() }}")
            }
        } catch (e: Exception) {
            CJLogger.e(TAG, "preload failed", e)
            null
        }
    }

    override fun startUnusedReleaseTimer(unusedReleaseTime: Long) {
        // Re-arming replaces any earlier timer. A time of zero or less only cancels it, which
        // leaves the view alive until it is taken or released.
        mainHandler.removeCallbacks(releaseTask)
        if (unusedReleaseTime > 0) mainHandler.postDelayed(releaseTask, unusedReleaseTime)
    }

    override fun releasePreloadedWebView(): Boolean {
        mainHandler.removeCallbacks(releaseTask)
        // Returns false when nothing is preloaded, and true after destroying the held view.
        val webView = preloaded ?: return false
        preloaded = null
        webView.destroy()
        return true
    }

    /** The preloaded WebView for the sign page [activity], now running in it; null when none was made. */
    fun takePreloadedWebView(activity: Activity): CJPayBankWebView? {
        // The taken view now belongs to the activity, so the release timer must no longer destroy
        // it.
        mainHandler.removeCallbacks(releaseTask)
        val webView = preloaded ?: return null
        preloaded = null
        (webView.context as? MutableContextWrapper)?.baseContext = activity
        return webView
    }

    override fun openOverlayPage(context: Context?, params: CJPayBankSignBackHookParams) {
        CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)?.startH5ByScheme(
            H5SchemeParamBuilder().apply {
                setContext(context)
                setUrl(params.schema)
            }
        )
    }

    override fun openSignPage(context: Context?, params: CJPayBankSignParams) {
        val from = context ?: CJPayHostInfo.applicationContext ?: return
        val intent = Intent(from, CJPayBankSignActivity::class.java)
            .putExtra(CJPayBankSignActivity.KEY_BANK_SIGN_URL, params.bankSignUrl)
            .putExtra(CJPayBankSignActivity.KEY_BANK_SIGN_DATA, params.bankSignData)
            .putExtra(CJPayBankSignActivity.KEY_BANK_NAME, params.bankName)
            .putExtra(CJPayBankSignActivity.KEY_RETURN_URL, params.returnUrl)
            .putExtra(CJPayBankSignActivity.KEY_BACK_HOOK_ACTION, params.backHookAction)
            .putExtra(CJPayBankSignActivity.KEY_ENABLE_FONT_SCALE, params.enableFontScale)
            .putExtra(CJPayBankSignActivity.KEY_OVERRIDE_LOADING, params.overrideLoading)
            .putExtra(CJPayBankSignActivity.KEY_CALLBACK_ID, params.callbackId.toString())
        // A context that is not an activity cannot start one without the new-task flag.
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    companion object {
        private const val TAG = "CJPayBankSignService"
    }
}

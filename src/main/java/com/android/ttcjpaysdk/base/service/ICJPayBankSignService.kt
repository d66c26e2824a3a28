/*
 * Drives the bank sign page. preloadWebView may build a WebView early, startUnusedReleaseTimer
 * limits how long it waits unused, and openSignPage shows the page. openOverlayPage handles the
 * back-out case, and releasePreloadedWebView frees the WebView directly.
 */
package com.android.ttcjpaysdk.base.service

import android.content.Context
import android.webkit.WebView
import com.android.ttcjpaysdk.base.service.bean.CJPayBankSignBackHookParams
import com.android.ttcjpaysdk.base.service.bean.CJPayBankSignParams

/** The bank's own sign page, shown in a WebView the service may create ahead of time. */
interface ICJPayBankSignService {
    /** Creates a WebView and warms it up; null when none could be made. */
    fun preloadWebView(context: Context?, preConnectUrls: Array<String>, prefetchUrls: Array<String>): WebView?

    /** Releases the preloaded WebView if it is still unused after [unusedReleaseTime] ms. */
    fun startUnusedReleaseTimer(unusedReleaseTime: Long)

    /** Opens the page shown over the sign page when the user backs out of it. */
    fun openOverlayPage(context: Context?, params: CJPayBankSignBackHookParams)

    /**
     * Opens the page that params describes; its result goes to the callback id that params
     * carries.
     */
    fun openSignPage(context: Context?, params: CJPayBankSignParams)

    /** Releases the preloaded WebView; false when there was none. */
    fun releasePreloadedWebView(): Boolean
}

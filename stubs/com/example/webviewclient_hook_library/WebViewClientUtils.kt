// Stands in for the build-time WebViewClient hook library, which the build of this SDK does not
// have. It does the plain work its callers need: the client given is the one used, and a WebView
// whose render process is gone is taken out of its parent and destroyed (so the app lives on).
package com.example.webviewclient_hook_library

import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient

object WebViewClientUtils {
    @JvmStatic
    fun getRealWebViewClient(client: WebViewClient): WebViewClient = client

    /** Handles a gone render process for [view]; true: handled. */
    @JvmStatic
    fun insertActionInMethod(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        view ?: return true
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
        return true
    }
}

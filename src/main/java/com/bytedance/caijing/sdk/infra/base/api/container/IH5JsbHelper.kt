/*
 * The one call hands a WebView and its optional client to the container's bridge.
 */
package com.bytedance.caijing.sdk.infra.base.api.container

import android.webkit.WebView
import android.webkit.WebViewClient

/** Lets the container's bridge serve a WebView the SDK made itself, wrapping its client. */
interface IH5JsbHelper {
    fun delegateWebView(webView: WebView, client: WebViewClient?)
}

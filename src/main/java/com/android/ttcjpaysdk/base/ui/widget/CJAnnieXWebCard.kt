/*
 * Loads a web page into the card by one of two paths, chosen from the schema's query. It either
 * reuses a pre-rendered WebView taken from IBulletService, or creates a new WebView whose client
 * tracks failures and can serve requests from TripResPrefetchCache. Both paths report
 * onRuntimeReady first, then onLoadUriSuccess or onLoadFail, to the delegate's lifecycle. Global
 * props are written into the page's window only after a successful load. onShow and onHide resume
 * and pause the WebView. After release destroys it, setWindowProps, onShow and onHide do nothing.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.ktextension.dp
import com.bytedance.caijing.sdk.infra.base.api.container.IBulletService
import com.bytedance.caijing.sdk.infra.base.api.container.IRelease
import com.bytedance.caijing.sdk.infra.base.api.container.annieXCard.ICJAnnieXWebCardLifeCycle
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ContainerCtxProvider
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend.IBaseCtxDepend
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripResPrefetchCache
import com.bytedance.caijing.sdk.infra.base.core.di.getCJService
import org.json.JSONObject

/**
 * The SDK's web hybrid card: a WebView that loads the "url" of its delegate's schema (the schema
 * itself when it has none). When the schema's view_cache_key names a view that IBulletService
 * pre-rendered, that view is shown instead of loading again. With use_cj_res_prefetch=1 the page's
 * requests are served from TripResPrefetchCache when it holds them.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class CJAnnieXWebCard(context: Context, private val cardView: ICJAnnieXCardView) : FrameLayout(context), ICJContextProvider, IRelease {

    /** What the card loads, read at load time. A null page height fills the card; otherwise it is in dp. */
    interface ICJAnnieXCardView {
        fun getSchema(): String
        fun getGlobalProps(): Map<String, Any>?
        fun getPageHeight(): Int?
        fun getLifecycle(): ICJAnnieXWebCardLifeCycle?
    }

    private val ctxProvider = ContainerCtxProvider()

    var webView: WebView? = null
        private set

    /** True when the shown view was pre-rendered. */
    var isPrerender = false
        private set

    override fun <T : IBaseCtxDepend> getCtx(clazz: Class<T>): T? = ctxProvider.getCtx(clazz)

    override fun <T : IBaseCtxDepend> putCtx(clazz: Class<T>, depend: T?) = ctxProvider.putCtx(clazz, depend)

    override fun <T : IBaseCtxDepend> removeCtx(clazz: Class<T>) = ctxProvider.removeCtx(clazz)

    fun load() {
        val schema = cardView.getSchema()
        val lifecycle = cardView.getLifecycle()
        val uri = Uri.parse(schema)
        val cacheKey = uri.getQueryParameter("view_cache_key")
        // An absent or empty cache key, or a missing service, means no pre-rendered view, and a
        // new WebView is created.
        val preRendered = if (cacheKey.isNullOrEmpty()) null else getCJService(IBulletService::class.java)?.takeView(cacheKey)
        isPrerender = preRendered != null
        val view = preRendered ?: WebView(context).apply { settings.javaScriptEnabled = true }
        (view.parent as? ViewGroup)?.removeView(view)
        webView = view
        // Example: a page height of 300 adds the view dp(300) tall. A null height fills the card.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, cardView.getPageHeight()?.let { dp(it) } ?: LayoutParams.MATCH_PARENT))
        lifecycle?.onRuntimeReady(schema, view)
        if (preRendered != null) {
            cardView.getGlobalProps()?.let { setWindowProps(it) }
            // its page was loaded when it was pre-rendered
            lifecycle?.onLoadUriSuccess(schema, view)
            return
        }
        // Only the exact value "1" turns on serving from the prefetch cache.
        val useResPrefetch = uri.getQueryParameter("use_cj_res_prefetch") == "1"
        view.webViewClient = object : WebViewClient() {
            private var failed = false

            override fun shouldInterceptRequest(v: WebView?, request: WebResourceRequest?): WebResourceResponse? =
                request?.takeIf { useResPrefetch }?.let { TripResPrefetchCache.response(it.url.toString()) }

            override fun onPageStarted(v: WebView?, url: String?, favicon: Bitmap?) {
                // The flag is reset at each page start, so a reload after an error can still
                // report success.
                failed = false
            }

            override fun onReceivedError(v: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only main-frame errors, or errors that come with no request, fail the load. A
                // broken subresource does not.
                if (request?.isForMainFrame != false) {
                    failed = true
                    lifecycle?.onLoadFail(schema, v, RuntimeException(error?.description?.toString()))
                }
            }

            override fun onPageFinished(v: WebView?, url: String?) {
                // onPageFinished also fires after a failed load, so this flag keeps prop injection
                // and success from following a failure.
                if (!failed) {
                    cardView.getGlobalProps()?.let { setWindowProps(it) }
                    lifecycle?.onLoadUriSuccess(schema, v)
                }
            }
        }
        view.loadUrl(uri.getQueryParameter("url") ?: schema)
    }

    /** Sets each entry as a property of the page's window object. */
    fun setWindowProps(props: Map<String, Any>) {
        // Example: props {"a": 1} runs Object.assign(window, {"a":1}), which makes window.a equal
        // 1 for the page's scripts.
        webView?.evaluateJavascript("Object.assign(window, ${JSONObject(props)});", null)
    }

    fun onShow() {
        webView?.onResume()
    }

    fun onHide() {
        webView?.onPause()
    }

    override fun release() {
        ctxProvider.release()
        removeAllViews()
        webView?.destroy()
        // Clearing the field makes later setWindowProps, onShow and onHide calls do nothing.
        webView = null
    }
}

/*
 * Hosts a bank page that is loaded by POSTing form data. It reports three one-shot events to its
 * owner: page finished, main-frame error, and reaching the return URL. The init block enables
 * JavaScript and DOM storage, blocks file access, and installs a WebViewClient. That client logs
 * each request, records https URLs, and checks every request and navigation against returnUrl.
 * Each callback setter replays its event if the event already happened, so the owner may register
 * before or after loading. Set returnUrl before calling loadBankUrl so the return page is caught.
 */
package com.android.ttcjpaysdk.base.annie

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.bytedance.caijing.sdk.infra.base.api.container.ContainerService
import com.bytedance.caijing.sdk.infra.base.api.container.IH5JsbHelper
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.example.webviewclient_hook_library.WebViewClientUtils

/**
 * The context is wrapped in a MutableContextWrapper unless it already is one.
 * handleSignedReturnUrl relies on that wrapper to reach the base Activity.
 */
class CJPayBankWebView(context: Context) :
    WebView(context as? MutableContextWrapper ?: MutableContextWrapper(context)) {
    companion object {
        private const val TAG = "CJPayBankWebView"
    }

    /**
     * These three flags make each event fire at most once. reset() leaves all three as they are.
     */
    private var pageErrorOccurred: Boolean = false
    private var pageFinished: Boolean = false
    private var returnUrlHandled = false
    private val h5Helper: IH5JsbHelper? by lazy {
        CJServiceManager.getService(ContainerService::class.java)?.h5JSBridgeHelper
    }

    /**
     * Together with postData, this holds the last pair loaded. loadBankUrl compares against both
     * to skip reloading the same request.
     */
    var bankUrl: String = ""
    var postData: String = ""

    /**
     * The prefix that marks the bank's return page. An empty value turns return detection off.
     */
    var returnUrl: String = ""

    // 页面初始化进度
    var pageFinishPercentage: Int = 80

    /**
     * A set, so a URL seen by both interception hooks is stored once. allResourceUrls hands out a
     * copy of it.
     */
    private val resourceUrls : MutableSet<String> = HashSet()
    val allResourceUrls: List<String>
        get() = resourceUrls.toList()

    /**
     * If the page has already finished, assigning a non-null callback invokes it at once.
     */
    var pageFinishCallback: (() -> Unit)? = null
        set(value) {
            field = value
            if (pageFinished) {
                value?.invoke()
            }
        }
    var pageErrorCallback: (() -> Unit)? = null
        set(value) {
            field = value
            if (pageErrorOccurred) {
                value?.invoke()
            }
        }
    var returnUrlCallback: (() -> Unit)? = null
        set(value) {
            field = value
            if (returnUrlHandled) {
                value?.invoke()
            }
        }

    init {
        settings.apply {
            javaScriptEnabled = true
            defaultTextEncodingName = "UTF-8"
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            savePassword = false
            allowFileAccess = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }

            setVerticalScrollBarEnabled(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        // Both shouldInterceptRequest and shouldOverrideUrlLoading use the String-url overloads.
        val webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldInterceptRequest(
                view: WebView, loadUrl: String
            ): WebResourceResponse? {
                CJLogger.i(TAG, String.format("shouldInterceptRequest loadUrl: %s", loadUrl))
                recordResourceUrl(loadUrl)
                // Returning null here lets the WebView load the return URL normally. The callback
                // has already run inside handleSignedReturnUrl.
                if (handleSignedReturnUrl(loadUrl)) {
                    return null
                }
                return super.shouldInterceptRequest(view, loadUrl)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, loadUrl: String): Boolean {
                CJLogger.i(TAG, String.format("shouldOverrideUrlLoading loadUrl: %s", loadUrl))
                recordResourceUrl(loadUrl)
                // Returning true stops the WebView from navigating to the return URL.
                if (handleSignedReturnUrl(loadUrl)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, loadUrl)
            }

            override fun onPageFinished(view: WebView, url: String) {
                CJLogger.i(
                    TAG, String.format(
                        "onPageFinished url: %s, bankUrl: %s", url, bankUrl
                    )
                )
                // Non-http URLs are ignored, and so are calls where progress is still below
                // pageFinishPercentage. For example, with the default 80, a call at progress 60
                // does nothing, and a later call at 100 fires the callback.
                if (pageFinished) return
                if (!url.startsWith("http")) return
                if (view.progress >= pageFinishPercentage) {
                    pageFinished = true
                    pageFinishCallback?.invoke()
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                val failingUrl = request.url.toString()
                CJLogger.e(
                    TAG, String.format(
                        "onReceivedError errorCode: %d, failingUrl: %s",
                        error.errorCode, failingUrl
                    )
                )
                // Errors on the return URL are not reported, because that page is handled by the
                // return flow instead.
                if (isReturnUrl(failingUrl)) {
                    return
                }
                // Only main-frame failures count. A failing sub-resource such as an image does not
                // trigger pageErrorCallback.
                if (request.isForMainFrame && !pageErrorOccurred) {
                    pageErrorOccurred = true
                    pageErrorCallback?.invoke()
                }
            }

            @Deprecated("Deprecated in Java")
            @Suppress("OverridingDeprecatedMember")
            override fun onReceivedError(
                view: WebView, errorCode: Int, description: String, failingUrl: String
            ) {
                CJLogger.e(
                    TAG, String.format(
                        "onReceivedError errorCode: %d, failingUrl: %s",
                        errorCode, failingUrl
                    )
                )
                if (isReturnUrl(failingUrl)) {
                    return
                }
                // This older overload has no request object, so every failure it receives counts
                // as a page error.
                if (!pageErrorOccurred) {
                    pageErrorOccurred = true
                    pageErrorCallback?.invoke()
                }
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                return WebViewClientUtils.insertActionInMethod(view, detail)
            }
        }
        // When the container service provides a JSBridge helper, that helper installs the client.
        // Otherwise the client is set after passing through WebViewClientUtils.
        if (h5Helper != null) {
            h5Helper!!.delegateWebView(this, webViewClient)
        } else {
            setWebViewClient(WebViewClientUtils.getRealWebViewClient(webViewClient))
        }
    }

    /**
     * Prepares the view for a new bank request. loadBankUrl calls it before posting.
     */
    fun reset() {
        clearHistory()
        clearView()
        clearFormData()
        resourceUrls.clear()
    }

    override fun canGoBack(): Boolean {
        // Steps back when possible; reports false when the first history entry is missing or has no host.
        var backPressed = super.canGoBack()
        if (backPressed) {
            goBack()
        }
        // This check runs after goBack(), so it looks at the entry the view has just returned to.
        // If that is the first entry and it has no host, for example about:blank, the method
        // reports false.
        copyBackForwardList().let { result ->
            if (result.currentIndex == 0) {
                val item = result.currentItem
                if (item == null || TextUtils.isEmpty(Uri.parse(item.url).host)) {
                    backPressed = false
                }
            }
        }

        CJLogger.i(TAG,  String.format("canGoBack %s", backPressed))
        return backPressed
    }

    private fun recordResourceUrl(loadUrl: String) {
        if (loadUrl.startsWith("https://")) {
            resourceUrls.add(loadUrl)
        }
    }

    /**
     * A prefix match, so a URL made of returnUrl followed by "?code=0" still counts as the return
     * URL. If either string is null or empty, the result is false.
     */
    private fun isReturnUrl(loadUrl: String?) : Boolean {
        return !TextUtils.isEmpty(loadUrl) && !TextUtils.isEmpty(returnUrl) &&
                loadUrl?.startsWith(returnUrl) == true
    }

    /**
     * Returns true only the first time a return URL is seen. Later calls return false so the
     * caller lets the request continue.
     */
    private fun handleSignedReturnUrl(loadUrl: String): Boolean {
        if (returnUrlHandled) {
            return false
        }
        if (isReturnUrl(loadUrl)) {
            returnUrlHandled = true
            // A registered callback takes priority. Without one, the hosting Activity is finished,
            // but only when the wrapped base context is an Activity.
            if (returnUrlCallback != null) {
                returnUrlCallback?.invoke()
            } else if ((context as? MutableContextWrapper)?.baseContext is Activity) {
                ((context as MutableContextWrapper).baseContext as Activity).finish()
            }

            CJLogger.i(TAG,  String.format("handleSignedReturnUrl url: %s ", loadUrl))
            return true
        }
        return false
    }

    /**
     * Loading the same url and postData twice does nothing apart from the log line.
     */
    fun loadBankUrl(url: String, postData: String) {
        if (!TextUtils.equals(bankUrl, url) || !TextUtils.equals(this.postData, postData)) {
            reset()
            bankUrl = url
            this.postData = postData
            // toByteArray() encodes postData as UTF-8 for the POST body.
            super.postUrl(bankUrl, postData.toByteArray())
        }
        CJLogger.i(
            TAG, String.format(
                "loadBankUrl url: %s loadedUrl: %s", url, bankUrl
            )
        )
    }
}

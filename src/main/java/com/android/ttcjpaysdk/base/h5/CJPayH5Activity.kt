/*
 * Hosts SDK web pages in one activity and ties each page to three channels: the bridge, finish
 * events and a waiting caller. onCreate decodes the string extras, wires link and title handling
 * and the JavaScript bridge, registers for finish events, then loads the URL. Bridge calls from
 * the page hop to the main thread, go through callBridge into CJJSBDispatcher and return by script
 * evaluation. Every exit passes through the overridden finish, whose answer guard gives a waiting
 * caller exactly one result. onDestroy unregisters from events and tears down the view.
 */
package com.android.ttcjpaysdk.base.h5

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivityEvent
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.bytedance.caijing.sdk.infra.base.api.container.view.CJJSBModuleView
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The SDK's H5 container: one WebView that loads [KEY_URL] (with the SDK's web headers), under a
 * title bar. The options come as string extras, set by [CJPayH5ServiceImpl] from its builder.
 * A page reaches the SDK's bridge methods through one JavaScript interface, [BRIDGE_NAME]:
 * `CJPayJSBridge.call(method, paramsJson, callbackId)`; the answer ({"code","msg","data"}) comes
 * back as `window.cjpayBridgeCallback(callbackId, answer)`. Links that are not http(s) go to the
 * host's scheme opener. The page finishes on a [CJPayFinishH5ActivityEvent] for its kind of page.
 * A page opened for a caller ([KEY_CALLBACK_ID]) closes itself with its result JSON through
 * `CJPayJSBridge.close(resultJson)`; the caller's callback then gets ([CODE_CLOSED], result, url),
 * or ([CODE_CANCELED], null, url) when the page was closed without a result (back, finish event).
 */
class CJPayH5Activity : BaseActivity(), Observer, CJJSBModuleView {

    companion object {
        private const val TAG = "CJPayH5Activity"
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"
        /** "1": the title bar is shown. */
        const val KEY_SHOW_TITLE = "show_title"
        /** "1": the page is drawn under a transparent title bar. */
        const val KEY_TRANS_TITLE_BAR = "is_trans_title_bar"
        const val KEY_STATUS_BAR_COLOR = "status_bar_color"
        /** CJPayHostInfo.toJson of the host the page runs for. */
        const val KEY_HOST_INFO = "host_info"
        /** "1": back closes the page instead of going back in its history. */
        const val KEY_DISABLE_H5_HISTORY = "disable_h5_history"
        const val KEY_ENTER_FROM = "enter_from"
        /** The CJPayCallBackCenter.addH5Callback id of the caller waiting for the page's result. */
        const val KEY_CALLBACK_ID = "callback_id"
        const val CODE_CLOSED = 1
        const val CODE_CANCELED = 0
        const val BRIDGE_NAME = "CJPayJSBridge"
        const val BRIDGE_CALLBACK = "cjpayBridgeCallback"

        /** The host info of [json] (see CJPayHostInfo.toJson); null when there is none. */
        @JvmStatic
        fun hostInfoFromJson(json: JSONObject?): CJPayHostInfo? {
            // Missing or empty host JSON yields null, so "no host" and "{}" are treated alike.
            if (json == null || json.length() == 0) return null
            // Flattens a nested object into string values, e.g. {"a":1,"b":true} becomes a="1",
            // b="true". A missing key gives null.
            fun map(key: String): Map<String, String>? = json.optJSONObject(key)?.let { obj ->
                obj.keys().asSequence().associateWith { obj.optString(it) }
            }
            return CJPayHostInfo().apply {
                // Missing keys become empty strings through optString.
                appId = json.optString("app_id")
                merchantId = json.optString("merchant_id")
                invokeType = json.optString("invoke_type")
                unifyFromService = json.optString("unify_from_service")
                requestParams = map("request_params")
                riskInfoParams = map("risk_info_params")
            }
        }
    }

    lateinit var webView: WebView
        private set
    private lateinit var titleView: TextView
    /**
     * Read once in onCreate; when true, back never walks the page history.
     */
    private var disableH5History = false
    /**
     * -1 means no caller is waiting, and answer then sends nothing.
     */
    private var callbackId = -1
    /**
     * Set by the first answer. closeWithResult answers before calling finish, so the cancel inside
     * finish is then skipped.
     */
    private var answered = false
    private val mainHandler = Handler(Looper.getMainLooper())

    override var hostInfo: Any? = null

    override fun getLayout(): Int = 0

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(KEY_URL).orEmpty()
        // A malformed host JSON string is treated as absent instead of failing the launch.
        hostInfo = hostInfoFromJson(intent.getStringExtra(KEY_HOST_INFO)?.let { runCatching { JSONObject(it) }.getOrNull() })
        disableH5History = intent.getStringExtra(KEY_DISABLE_H5_HISTORY) == "1"
        callbackId = intent.getStringExtra(KEY_CALLBACK_ID)?.toIntOrNull() ?: -1
        // An unparsable color is ignored, and the default status bar color stays.
        intent.getStringExtra(KEY_STATUS_BAR_COLOR)?.takeIf { it.isNotEmpty() }?.let { color ->
            runCatching { window.statusBarColor = Color.parseColor(color) }
        }

        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = false
        // The interface is added before any load, so the first page can already call the bridge.
        webView.addJavascriptInterface(Bridge(), BRIDGE_NAME)
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, loadUrl: String): Boolean {
                // Returning false lets the web view load http(s) links itself. Any other scheme
                // goes to CJPayOpenPageUtils with open type "1", and returning true cancels that
                // load in the web view.
                if (loadUrl.startsWith("http://") || loadUrl.startsWith("https://")) return false
                CJPayOpenPageUtils.openPage(this@CJPayH5Activity, "1", loadUrl, hostInfo as? CJPayHostInfo)
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // The page's own title fills the bar only when no title extra was given; a given
                // title always wins.
                if (intent.getStringExtra(KEY_TITLE).isNullOrEmpty()) titleView.text = title.orEmpty()
            }
        }
        // The content, and with it titleView, is built before loadUrl, so the title callback never
        // finds titleView unset.
        setContentView(buildContent())
        // Registered before loading, so a finish event during the first load still closes this
        // page.
        EventManager.register(this)
        CJLogger.i(TAG, "load $url")
        // An empty URL leaves the screen blank. The headers come from CJPayWebViewUtils for this
        // URL.
        if (url.isNotEmpty()) webView.loadUrl(url, CJPayWebViewUtils.getWebViewHeaderParams(this, url))
    }

    private fun buildContent(): View {
        val density = resources.displayMetrics.density
        val transTitleBar = intent.getStringExtra(KEY_TRANS_TITLE_BAR) == "1"
        val back = TextView(this).apply {
            text = "<"
            textSize = 20f
            gravity = Gravity.CENTER
            // The back arrow takes the same path as the system back key.
            setOnClickListener { onBackPressed() }
        }
        titleView = TextView(this).apply {
            text = intent.getStringExtra(KEY_TITLE).orEmpty()
            textSize = 17f
            gravity = Gravity.CENTER_VERTICAL
        }
        val titleBar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(if (transTitleBar) Color.TRANSPARENT else Color.WHITE)
            addView(back, LinearLayout.LayoutParams((48 * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT))
            addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            // The bar is hidden unless the extra is exactly "1".
            visibility = if (intent.getStringExtra(KEY_SHOW_TITLE) == "1") View.VISIBLE else View.GONE
        }
        // 48dp, e.g. 144 px at density 3.
        val barHeight = (48 * density).toInt()
        // A transparent bar is laid over the full-height page; it is added second, so it is drawn
        // on top. Otherwise the bar sits above the page, and the page, with height 0 and weight 1,
        // fills the rest.
        return if (transTitleBar) {
            FrameLayout(this).apply {
                addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                addView(titleBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight))
            }
        } else {
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(titleBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight))
                addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With history disabled, or nothing to go back to, back closes the page, and finish
        // reports cancel to a waiting caller.
        if (!disableH5History && webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    override fun listEvents(): Array<Class<out BaseEvent>> = arrayOf(CJPayFinishH5ActivityEvent::class.java)

    override fun onEvent(event: BaseEvent) {
        // Only the pages of the kind the event names close: a page a bridge call opened, a face page.
        val enterFrom = intent.getStringExtra(KEY_ENTER_FROM).orEmpty()
        // Example: a page opened with enterFrom "face_from_bullet" matches an event built with
        // (true, true), which is the one watchClose posts for face pages. A page with an empty
        // enterFrom matches only (false, false).
        if (event is CJPayFinishH5ActivityEvent && event.isFromBullet == CJPayH5ServiceImpl.isFromBullet(enterFrom) &&
            event.isFromFaceH5 == CJPayH5ServiceImpl.isFaceH5(enterFrom)
        ) {
            // Finishing is posted to the main thread, and skipped when the page is already
            // closing.
            mainHandler.post { if (!isFinishing) finish() }
        }
    }

    /** The page closes itself with its [result] JSON, which goes to the caller waiting for it. */
    fun closeWithResult(result: String?) {
        // Sends code 1 with the result first, so the cancel in the finish override that follows
        // finds answered set.
        answer(CODE_CLOSED, result)
        finish()
    }

    /** A page closed any other way answers its caller that it was left without a result. */
    override fun finish() {
        // Runs on every close, including back and finish events, but does nothing once
        // closeWithResult has answered.
        answer(CODE_CANCELED, null)
        super.finish()
    }

    private fun answer(code: Int, result: String?) {
        if (answered || callbackId == -1) return
        answered = true
        // The URL sent is the one the page was opened with, not wherever it has navigated since.
        CJPayCallBackCenter.getInstance().notifyH5Result(callbackId, code, result, intent.getStringExtra(KEY_URL))
    }

    override fun onDestroy() {
        EventManager.unregister(this)
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    /** Calls a bridge method of the SDK for the page and sends its answer back into the page. */
    fun callBridge(method: String, params: String?, callbackId: String?) {
        // Missing or malformed params become an empty object instead of failing the call.
        val json = runCatching { JSONObject(params ?: "{}") }.getOrElse { JSONObject() }
        val pageUrl = webView.url.orEmpty()
        // The activity is passed under the CJJSBModuleView key, so methods can reach it. The
        // current page URL lets registered blocks judge the call.
        CJJSBDispatcher.call(this, method, json, null, pageUrl, mapOf(CJJSBModuleView::class.java to this)) { answer ->
            mainHandler.post {
                if (!isDestroyed) {
                    // callbackId is quoted as a JavaScript string and the answer is inserted as an
                    // object literal. The leading check skips pages that define no callback
                    // function.
                    webView.evaluateJavascript(
                        "window.$BRIDGE_CALLBACK && window.$BRIDGE_CALLBACK(${JSONObject.quote(callbackId.orEmpty())}, $answer)", null
                    )
                }
            }
        }
    }

    private inner class Bridge {
        @JavascriptInterface
        fun call(method: String?, params: String?, callbackId: String?) {
            // Calls without a method name are dropped and get no answer.
            if (method.isNullOrEmpty()) return
            // JavaScript interface methods run off the main thread, so the work is posted to it.
            mainHandler.post { if (!isDestroyed) callBridge(method, params, callbackId) }
        }

        @JavascriptInterface
        fun close(result: String?) {
            // The isFinishing check keeps a close that arrives after another exit from finishing
            // the page again.
            mainHandler.post { if (!isDestroyed && !isFinishing) closeWithResult(result) }
        }
    }
}

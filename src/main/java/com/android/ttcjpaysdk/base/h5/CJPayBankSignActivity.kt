/*
 * Runs one bank signing session on a screen of its own. onCreate reads the string extras that
 * CJPayBankSignServiceImpl.openSignPage sets, takes the preloaded web view or builds one, wires
 * its callbacks and starts the POST load. The caller hears the outcome through answer, which sends
 * at most once. So whichever comes first of the return URL, a back press on the first page or
 * onDestroy decides the code. onDestroy then detaches and destroys the web view.
 */
package com.android.ttcjpaysdk.base.h5

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.annie.CJPayBankWebView
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayBankSignService
import org.json.JSONArray
import org.json.JSONObject

/**
 * The bank sign page: POSTs the sign form to the bank's URL in a [CJPayBankWebView] (the preloaded
 * one when there is one). The first load of the return URL ends the sign: the page answers its
 * callback (CJPayCallBackCenter.addH5Callback id) with code 1 and the https resources it loaded
 * and its launch/loaded times, and closes. Backing out of the bank's first page answers code 0.
 */
class CJPayBankSignActivity : BaseActivity() {

    companion object {
        const val KEY_BANK_SIGN_URL = "bank_sign_url"
        const val KEY_BANK_SIGN_DATA = "bank_sign_data"
        const val KEY_BANK_NAME = "bank_name"
        const val KEY_RETURN_URL = "return_url"
        const val KEY_BACK_HOOK_ACTION = "back_hook_action"
        /** "1": the page follows the system font scale. */
        const val KEY_ENABLE_FONT_SCALE = "enable_font_scale"
        /** "1": the SDK's own loading is shown until the bank's page has loaded. */
        const val KEY_OVERRIDE_LOADING = "override_loading"
        const val KEY_CALLBACK_ID = "callback_id"
        const val CODE_SIGNED = 1
        const val CODE_CANCELED = 0
    }

    lateinit var webView: CJPayBankWebView
        private set
    /**
     * Stays -1 when the extra is missing or not a number; answer still sends with that id.
     */
    private var callbackId = -1
    /**
     * Set first in onCreate, before the web view is taken or built, so the reported launch time
     * covers the take-over and the layout.
     */
    private var launchTimestamp = 0L
    /**
     * Stays -1 when the return URL arrives before any page-finish callback has fired, and the
     * caller then sees -1 as the loaded time.
     */
    private var loadedTimestamp = -1L
    /**
     * Guards answer so the caller gets exactly one result, even though onDestroy always tries to
     * send a cancel.
     */
    private var answered = false

    override fun getLayout(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchTimestamp = System.currentTimeMillis()
        callbackId = intent.getStringExtra(KEY_CALLBACK_ID)?.toIntOrNull() ?: -1
        val service = CJPayServiceManager.getInstance().getIService(ICJPayBankSignService::class.java)
        // The preloaded view is reached only through the concrete service class, because
        // takePreloadedWebView is not part of ICJPayBankSignService. Any other service, or no
        // preload, gives a fresh view.
        webView = (service as? CJPayBankSignServiceImpl)?.takePreloadedWebView(this) ?: CJPayBankWebView(this)
        // Pins text zoom at 100 percent, so the system font size does not scale the bank's page
        // unless the extra is exactly "1".
        if (intent.getStringExtra(KEY_ENABLE_FONT_SCALE) != "1") webView.settings.textZoom = 100

        val loading = ProgressBar(this)
        loading.visibility = if (intent.getStringExtra(KEY_OVERRIDE_LOADING) == "1") View.VISIBLE else View.GONE
        setContentView(buildContent(loading))

        // Both load callbacks hide the spinner, so an error page does not leave it spinning. Only
        // a finished load records the loaded time.
        webView.pageFinishCallback = {
            loadedTimestamp = System.currentTimeMillis()
            loading.visibility = View.GONE
        }
        webView.pageErrorCallback = { loading.visibility = View.GONE }
        webView.returnUrl = intent.getStringExtra(KEY_RETURN_URL).orEmpty()
        // Runs on the first load of returnUrl. answer goes out before finish, so the later cancel
        // in onDestroy finds answered set and sends nothing.
        webView.returnUrlCallback = {
            answer(CODE_SIGNED, "success", JSONObject()
                .put("page_resources", JSONArray(webView.allResourceUrls))
                .put("page_launch_timestamp", launchTimestamp)
                .put("page_loaded_timestamp", loadedTimestamp))
            finish()
        }
        webView.loadBankUrl(intent.getStringExtra(KEY_BANK_SIGN_URL).orEmpty(), intent.getStringExtra(KEY_BANK_SIGN_DATA).orEmpty())
    }

    private fun buildContent(loading: ProgressBar): View {
        val density = resources.displayMetrics.density
        val title = TextView(this).apply {
            text = intent.getStringExtra(KEY_BANK_NAME).orEmpty()
            textSize = 17f
            gravity = Gravity.CENTER
        }
        val page = FrameLayout(this).apply {
            addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(loading, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The title row is 48dp tall, e.g. 144 px at density 3. The page below has height 0
            // and weight 1, so it takes all the remaining height.
            addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * density).toInt()))
            addView(page, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    private fun answer(code: Int, msg: String, data: JSONObject?) {
        // Example: a signed page sends code 1, then finish leads to onDestroy, whose code 0 call
        // returns here without sending.
        if (answered) return
        answered = true
        CJPayCallBackCenter.getInstance().notifyH5Result(callbackId, code, msg, data?.toString())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // CJPayBankWebView.canGoBack steps back itself when the bank's page has history.
        if (webView.canGoBack()) return
        answer(CODE_CANCELED, "cancel", null)
        finish()
    }

    override fun onDestroy() {
        // Any exit that has not answered yet reports cancel here, with no data.
        answer(CODE_CANCELED, "cancel", null)
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The view is detached from its parent before it is destroyed.
        webView.destroy()
        super.onDestroy()
    }
}

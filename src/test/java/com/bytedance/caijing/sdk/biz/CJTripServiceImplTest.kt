/*
 * Tests the trip service that CJPaySdkInit registers in CJServiceManager. openTripPage starts
 * CJTripActivity with the process id and schema, and the page loads home data from a local
 * CJPayBackendStub. The page shows that data's texts, or an error page whose retry asks again.
 * Configured front-end resources are prefetched into TripResPrefetchCache and served to a
 * CJAnnieXWebCard through its WebViewClient. CJTripPerformanceManager keeps one helper per process
 * id. Settings, the cached trip config and the server URL are global, so tearDown resets all
 * three.
 */
package com.bytedance.caijing.sdk.biz

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.android.ttcjpaysdk.base.framework.container.view.components.CJPayStdErrorPage
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.ui.widget.CJAnnieXWebCard
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.biz.settings.CJTripSettings
import com.bytedance.caijing.sdk.biz.trip.CJTripActivity
import com.bytedance.caijing.sdk.biz.trip.performance.CJTripPerformanceManager
import com.bytedance.caijing.sdk.infra.base.api.container.annieXCard.ICJAnnieXWebCardLifeCycle
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.api.trip.TripContext
import com.bytedance.caijing.sdk.infra.base.api.trip.TripPerformanceContext
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripResPrefetchCache
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 1 (open the trip page) and job 2 (its home page over the backend stand-in), from the
 * service the SDK init registers; job 7 (one prefetch helper per process id, front-end resources).
 */
@RunWith(RobolectricTestRunner::class)
class CJTripServiceImplTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stub = CJPayBackendStub()

    @Before
    fun setUp() {
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${stub.start()}"
        CJPaySdkInit.init(app)
    }

    @After
    fun tearDown() {
        stub.stop()
        CJPayParamsUtils.serverUrl = null
        // An empty settings JSON drops any trip_config a test set, and clearing cachedConfig makes
        // the next read build the config again.
        CJPaySettingsManager.getInstance().updateSettings(JSONObject())
        CJTripSettings.cachedConfig = null
    }

    /**
     * Builds the page from the intent the service started, after checking that the intent targets
     * CJTripActivity.
     */
    private fun openTripPage(processId: String): Activity {
        CJServiceManager.getServiceNonNull(ICJTripService::class.java)
            .openTripPage(app, TripContext("sslocal://trip?source=home", processId))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CJTripActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(CJTripActivity::class.java, intent).setup().get()
    }

    /**
     * Up to 50 rounds of idling the main looper and sleeping 100 ms, about 5 seconds; it returns
     * quietly on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(100)
        }
    }

    /**
     * Collects text depth-first from shown views only; isShown also checks ancestors, so a hidden
     * subtree adds nothing and a missing text means it is not on screen.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first match depth-first, the view itself included, whether it is shown or not.
     */
    private fun <T : View> View.find(clazz: Class<T>): T? = when {
        clazz.isInstance(this) -> clazz.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(clazz) }
        else -> null
    }

    @Test
    fun openTripPage_showsTheHomeTitleAndTabsFromTheBackend() {
        val activity = openTripPage("p-open")
        val decor = activity.window.decorView

        waitFor { "TAXI" in decor.texts() }

        assertEquals("p-open", activity.intent.getStringExtra("process_id"))
        // The schema passed in has no cj_open_time, so its presence shows openTripPage added an
        // open time to the schema it forwards.
        assertNotNull(Uri.parse(activity.intent.getStringExtra("schema")).getQueryParameter("cj_open_time"))
        assertTrue(decor.texts().containsAll(listOf("TAXI", "trip", "my")))
        // the page holds the helper of its process id
        assertNotNull(CJTripPerformanceManager.findByProcessId("p-open"))
        // back closes the page
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failingHomeAnswer_showsTheErrorPage_whoseRetryRequestsAgain() {
        val path = "/caijing/wallet_trip/api/query/trip_home"
        // Every home request to this stub now answers ret_status "F", so the page shows its error
        // page instead of home data.
        stub.register(path) { JSONObject().put("ret_code", "T10001").put("ret_status", "F") }
        val decor = openTripPage("p-error").window.decorView
        // The error page already sits in the view tree; find ignores visibility, so the wait below
        // checks that it is shown.
        val errorPage = decor.find(CJPayStdErrorPage::class.java)!!
        waitFor { errorPage.isShown }
        assertTrue(errorPage.isShown)
        assertFalse("trip" in decor.texts())

        // the backend answers again: the retry requests the home data anew
        val answering = CJPayBackendStub()
        // A second stub without the failing registration; the retry after the URL switch reaches
        // it, while the first stub keeps running until tearDown.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${answering.start()}"
        errorPage.button.performClick()
        waitFor { "trip" in decor.texts() }
        // Only the first stub is stopped in tearDown, so this one is stopped here.
        answering.stop()
        assertFalse(errorPage.isShown)
        assertTrue(decor.texts().containsAll(listOf("TAXI", "trip", "my")))
    }

    @Test
    fun openTripPage_prefetchesTheConfiguredResources_whichTheWebCardServes() {
        val url = "https://trip.example/fe/app.js"
        // The resource answers with a JSON body whose "bundle" is read back from the web card
        // below.
        stub.register("/fe/app.js") { JSONObject().put("bundle", "trip") }
        // Turns prefetch on for the one URL with a cache_time of 60000.
        CJPaySettingsManager.getInstance().updateSettings(JSONObject().put("trip_config", JSONObject().put("prefetch_config",
            JSONObject().put("enable", true).put("prefetch_url_list", JSONArray().put(url)).put("cache_time", 60_000))))
        // Cleared after the settings change so CJTripSettings reads the new trip_config instead of
        // a config cached earlier.
        CJTripSettings.cachedConfig = null

        CJServiceManager.getServiceNonNull(ICJTripService::class.java)
            .openTripPage(app, TripContext("sslocal://trip?source=home", "p-res"))
        waitFor { TripResPrefetchCache.contains(url) }

        // use_cj_res_prefetch=1 in the schema opts this card into serving from the prefetch cache.
        val card = CJAnnieXWebCard(app, object : CJAnnieXWebCard.ICJAnnieXCardView {
            override fun getSchema() = "sslocal://webview?url=https%3A%2F%2Fdache.amap.com%2Ftaxi&use_cj_res_prefetch=1"
            override fun getGlobalProps(): Map<String, Any>? = null
            override fun getPageHeight(): Int? = null
            override fun getLifecycle(): ICJAnnieXWebCardLifeCycle? = null
        })
        card.load()
        // A plain GET for the prefetched URL, not a main-frame load.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The non-null assertion fails if the card's client does not answer from the cache.
        val served = shadowOf(card.webView!!).webViewClient.shouldInterceptRequest(card.webView, request)!!
        assertEquals("application/json", served.mimeType)
        assertEquals("trip", JSONObject(served.data.bufferedReader().readText()).getString("bundle"))
    }

    @Test
    fun helperIsReusedByProcessId() {
        // Built directly rather than taken from CJServiceManager; the helpers still come from the
        // shared per-id registry in CJTripPerformanceManager.
        val service = CJTripServiceImpl()
        val first = service.getTripPerformanceHelper(TripPerformanceContext("p-reuse"))
        val again = service.getTripPerformanceHelper(TripPerformanceContext("p-reuse"))
        assertSame(first, again)
        assertSame(first, CJTripPerformanceManager.getInstance("p-reuse"))
        (first as CJTripPerformanceManager).release()
        // release removes the helper from that registry, so a later lookup of its process id finds
        // nothing.
        assertEquals(null, CJTripPerformanceManager.findByProcessId("p-reuse"))
    }
}

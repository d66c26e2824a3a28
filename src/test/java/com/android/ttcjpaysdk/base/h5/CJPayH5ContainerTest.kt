/*
 * Drives CJPayH5Activity end to end on Robolectric: a bridge call or an opener starts the
 * container, the test builds the started intent into a real activity, plays the page's script by
 * invoking the injected bridge object, and reads what the WebView loaded or evaluated. Event-bus
 * events, lifecycle steps and back presses are then checked for whether they answer the bridge or
 * close the page. The observer, the scheme opener and serverUrl are process-wide, so tearDown
 * resets all three after each test.
 */
package com.android.ttcjpaysdk.base.h5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayConfirmAfterGetFaceDataEvent
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivityEvent
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The H5 container and what opens it: the face++ bridge call, open-by-type, my bank cards, the close watcher. */
@RunWith(RobolectricTestRunner::class)
class CJPayH5ContainerTest {
    private lateinit var activity: Activity
    private val answers = mutableListOf<JSONObject>()
    /**
     * Every tracker event the center relays, paired with its params, for the open-scheme checks.
     */
    private val events = mutableListOf<Pair<String, JSONObject>>()

    @Before
    fun setUp() {
        JSBTestSupport.registerAll()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        CJPayCallBackCenter.getInstance().setObserver(object : CJPayCallBackCenter.Observer {
            override fun onEvent(event: String, params: JSONObject) { events += event to params }
            override fun onMonitor(serviceName: String, params: JSONObject) {}
        })
    }

    @After
    fun tearDown() {
        CJPayCallBackCenter.getInstance().setObserver(null)
        CJPayCallBackCenter.getInstance().setOpenSchemeWithContextInterface(null)
        // One test sets serverUrl, and clearing it keeps that value out of later tests.
        CJPayParamsUtils.serverUrl = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openedPage(from: Context = activity): CJPayH5Activity {
        // Looks at the starting activity first, then at the application, so pages started from
        // either context are found.
        val intent = shadowOf(from as? Activity ?: activity).nextStartedActivity
            ?: shadowOf(activity.application).nextStartedActivity
        // Fails at once if anything other than the H5 container was started.
        assertEquals(CJPayH5Activity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CJPayH5Activity::class.java, intent).setup().get()
    }

    /** What a page's script does: calls the bridge interface the container put into the page. */
    private fun pageCalls(page: CJPayH5Activity, method: String, params: String, callbackId: String) {
        // Reads the object the container added under BRIDGE_NAME and calls its call(method,
        // params, callbackId) by reflection, as page script would.
        val bridge = shadowOf(page.webView).getJavascriptInterface(CJPayH5Activity.BRIDGE_NAME)
        bridge.javaClass.getMethod("call", String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, method, params, callbackId)
        // Bridge answers are posted to the main looper, so it is idled before anything is read.
        idle()
    }

    @Test
    fun faceppOpensTheContainerWhichServesTheBridgeAndClosesOnItsFinishEvent() {
        val params = JSONObject().put("url", "https://face.test/live").put("returnUrl", "https://face.test/done")
        CJJSBDispatcher.call(activity, "ttcjpay.facepp", params) { answers += it }
        val page = openedPage()
        val loaded = Uri.parse(shadowOf(page.webView).lastLoadedUrl)
        // The facepp URL keeps its path, and returnUrl is passed on as return_url.
        assertEquals("/live", loaded.path)
        assertEquals("https://face.test/done", loaded.getQueryParameter("return_url"))
        // The container also appends a clientSource parameter, here 1003.
        assertEquals("1003", loaded.getQueryParameter("clientSource"))

        pageCalls(page, "ttcjpay.signBankCardH5", "{\"action\":\"nope\"}", "cb1")
        val js = shadowOf(page.webView).lastEvaluatedJavascript
        // Even an unknown action answers the page, through cjpayBridgeCallback with the callback
        // id cb1 and an "action unspecified" message; the script is the assert message when this
        // fails.
        assertTrue(js, js.contains("cjpayBridgeCallback(\"cb1\"") && js.contains("action unspecified"))

        EventManager.notify(CJPayConfirmAfterGetFaceDataEvent("ticket", "", null, true, false))
        // The face-data confirm event ends the facepp call with code 0 under data.
        assertEquals(0, answers.single().getJSONObject("data").getInt("code"))
        // the finish event closes the pages of its kind only
        EventManager.notify(CJPayFinishH5ActivityEvent(false, false))
        idle()
        // A finish event with both flags false leaves this page open, while true and true closes
        // it.
        assertFalse(page.isFinishing)
        EventManager.notify(CJPayFinishH5ActivityEvent(true, true))
        idle()
        assertTrue(page.isFinishing)
    }

    @Test
    fun closeWatcherAnswersTheBridgeOnlyWhenTheContainerIsDestroyed() {
        CJJSBDispatcher.call(activity, "ttcjpay.facepp", JSONObject().put("url", "https://face.test/live")) { answers += it }
        val controller = Robolectric.buildActivity(CJPayH5Activity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // Pausing and stopping the container, and destroying some other activity, must not answer
        // the bridge.
        controller.pause().stop()
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop().destroy()
        assertTrue(answers.isEmpty())
        controller.destroy()
        // Only destroying the container itself answers, here with code 0 at the top level instead
        // of under data.
        assertEquals(0, answers.single().getInt("code"))
    }

    @Test
    fun openPageByType() {
        val host = CJPayHostInfo().apply { appId = "a1"; merchantId = "m1" }
        // Type "0" loads the URL in the container with the title shown and the host info passed
        // along.
        CJPayOpenPageUtils.openPage(activity, "0", "https://pay.test/page", host)
        val page = openedPage()
        assertEquals("https://pay.test/page", shadowOf(page.webView).lastLoadedUrl)
        assertEquals("1", page.intent.getStringExtra(CJPayH5Activity.KEY_SHOW_TITLE))
        assertEquals("m1", (page.hostInfo as CJPayHostInfo).merchantId)

        // "1" with no opener of the host: nothing opens, the event says so
        CJPayOpenPageUtils.openPage(activity, "1", "host://x", host)
        // The single open-scheme event so far carries is_register 1.
        assertEquals(1, events.single { it.first == "wallet_rd_open_scheme" }.second.getInt("is_register"))
        // a link that is not http(s) inside the container goes to the host's opener
        val opened = mutableListOf<String>()
        CJPayCallBackCenter.getInstance().setOpenSchemeWithContextInterface { _, scheme -> opened += scheme }
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, "weixin://pay?x=1"))
        assertEquals(listOf("weixin://pay?x=1"), opened)
        // The newest open-scheme event, sent with an opener set, carries is_register 0.
        assertEquals(0, events.last().second.getInt("is_register"))
        // any other type does nothing
        CJPayOpenPageUtils.openPage(activity, "2", "https://pay.test/other", host)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Two events in all, so type "2" adds none.
        assertEquals(2, events.size)
    }

    @Test
    fun goMyBankCardFromAContainerPageOpensTheCardPageForItsHost() {
        // A fixed server URL gives the cards page a known base.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:1"
        val host = CJPayHostInfo().apply {
            appId = "a1"; merchantId = "m1"; riskInfoParams = mapOf("channel" to "c")
        }
        CJPayOpenPageUtils.openPage(activity, "0", "https://pay.test/home", host)
        val home = openedPage()
        // params is a JSON string inside the JSON, so its quotes are escaped twice.
        pageCalls(home, "ttcjpay.goMyBankCard", "{\"params\":\"{\\\"source\\\":\\\"home\\\"}\"}", "cb")
        val intent = shadowOf(home).nextStartedActivity
        val cards = Uri.parse(intent.getStringExtra(CJPayH5Activity.KEY_URL))
        // The cards URL carries the host's merchant_id and the page's source as query parameters.
        assertEquals("/usercenter/cards", cards.path)
        assertEquals("m1", cards.getQueryParameter("merchant_id"))
        assertEquals("home", cards.getQueryParameter("source"))
        val hostJson = JSONObject(intent.getStringExtra(CJPayH5Activity.KEY_HOST_INFO)!!)
        // The same source also reaches the new page's host info, under request_params.
        assertEquals("home", hostJson.getJSONObject("request_params").getString("source"))
    }

    @Test
    fun wxPayPageNeedsItsUrl() {
        val service = CJPayH5ServiceImpl()
        // Without a URL in the params, nothing is started.
        service.openH5ForWXPay(activity, JSONObject(), null)
        assertNull(shadowOf(activity).nextStartedActivity)
        // mweb_url becomes the container's URL.
        service.openH5ForWXMiniApp(activity, JSONObject().put("mweb_url", "https://wx.test/mweb"), null)
        assertEquals("https://wx.test/mweb", shadowOf(activity).nextStartedActivity.getStringExtra(CJPayH5Activity.KEY_URL))
    }

    @Test
    fun backGoesThroughHistoryUnlessDisabled() {
        // Builds a container whose WebView reports that it can go back, with history turned off or
        // on by the extra.
        fun open(disable: String): CJPayH5Activity = Robolectric.buildActivity(
            CJPayH5Activity::class.java,
            Intent(activity, CJPayH5Activity::class.java).putExtra(CJPayH5Activity.KEY_URL, "https://pay.test/")
                .putExtra(CJPayH5Activity.KEY_DISABLE_H5_HISTORY, disable)
        ).setup().get().also { shadowOf(it.webView).setCanGoBack(true) }
        val withHistory = open("0")
        @Suppress("DEPRECATION") withHistory.onBackPressed()
        // With "0", back steps through the WebView history and the page stays open.
        assertFalse(withHistory.isFinishing)
        val noHistory = open("1")
        @Suppress("DEPRECATION") noHistory.onBackPressed()
        // With "1", back finishes the page even though history exists.
        assertTrue(noHistory.isFinishing)
    }
}

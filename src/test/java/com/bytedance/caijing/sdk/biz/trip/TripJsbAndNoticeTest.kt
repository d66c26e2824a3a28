/*
 * Drives the ttcjpay.trip bridge method through CJJSBDispatcher after SDK init and checks its two
 * paths. The performance action registers a prefetch process in CJTripPerformanceManager under the
 * given trip_process_id. Every other action goes to the ITripJsbHandler found in the context
 * provider passed with the call. It also checks that TripJSBBlockImpl holds certain calls from the
 * map host until an IPageOnScreen is in the provider, that performance params parse into a
 * prefetch model, and TripNoticeCard's rule for showing the notice.
 */
package com.bytedance.caijing.sdk.biz.trip

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.biz.TripJSBBlockImpl
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.bizpage.my.MyPage
import com.bytedance.caijing.sdk.biz.trip.performance.CJTripPerformanceManager
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.trip.ITripJsbHandler
import com.bytedance.caijing.sdk.biz.jsb.JSBTrip
import com.bytedance.caijing.sdk.biz.trip.bizpage.base.IPageOnScreen
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.content.TripNoticeCard
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.network.NoticeResponse
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ContainerCtxProvider
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.PrefetchTask
import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 5 (ttcjpay.trip from the bridge call, its performance model and the block gate) and job 3 (the notice rule). */
@RunWith(RobolectricTestRunner::class)
class TripJsbAndNoticeTest {
    private val amap = "https://dache.amap.com/taxi"
    private val app = RuntimeEnvironment.getApplication()

    /** Calls ttcjpay.trip as a page does after the SDK init; gives the answer's data. */
    private fun callTrip(params: JSONObject, provider: ICJContextProvider? = null): JSONObject {
        // callTrip runs init before every call, so each test has an initialized SDK whatever order
        // the tests run in.
        CJPaySdkInit.init(app)
        var answer: JSONObject? = null
        CJJSBDispatcher.call(app, "ttcjpay.trip", params, provider) { answer = it }
        // The looper is drained before the answer is read. If no callback has run by then, the !!
        // below fails the test with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle()
        return answer!!.getJSONObject("data")
    }

    @Test
    fun performance_prefetchesUnderTheTripProcessId_andAnswersIt() {
        val data = callTrip(JSONObject().put("action", "performance")
            .put("params", JSONObject().put("trip_process_id", "p-bridge").put("perfomacne_tasks", JSONArray())))

        assertEquals("0", data.getString("code"))
        assertEquals("p-bridge", data.getJSONObject("data").getString("trip_process_id"))
        // The prefetch stays findable by its process id after the bridge call has returned.
        assertNotNull(CJTripPerformanceManager.findByProcessId("p-bridge"))
    }

    @Test
    fun otherActions_goToThePageHandler_andAFailureAnswersMinus999() {
        val loadFinish = JSONObject().put("action", "publishEvent").put("params", JSONObject()
            .put("eventName", "load_finish").put("eventParams", JSONObject().put("trip_ready_timestamp", 5)))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // pageMap maps a tab key to a factory that takes the activity and a second argument, here
        // null. The result is cast so the test can read the page's session.
        val page = BizPageManager.pageMap.getValue("my")(activity, null) as MyPage
        // the page registers its handler once it is on screen
        activity.setContentView(page)
        shadowOf(Looper.getMainLooper()).idle()

        // The page itself serves as the provider, so load_finish reaches the page's own handler
        // and its trip_ready_timestamp of 5 lands in the session as 5L.
        assertEquals("0", callTrip(loadFinish, page).getString("code"))
        assertEquals(5L, page.session.tripReadyTimestamp)

        // This handler always throws. The bridge answers with code -999 and the exception message
        // as msg, instead of letting the exception escape.
        val brokenPage = ContainerCtxProvider()
        brokenPage.putCtx(ITripJsbHandler::class.java, object : ITripJsbHandler {
            override fun handleJsb(context: Context?, input: JSONObject, output: (JSONObject) -> Unit) = throw IllegalStateException("page gone")
        })
        val failed = callTrip(loadFinish, brokenPage)
        assertEquals("-999", failed.getString("code"))
        assertEquals("page gone", failed.getString("msg"))
    }

    @Test
    fun mapHostCalls_areHeldWhileNoPageIsOnScreen() {
        val gate = TripJSBBlockImpl()
        // With no provider there is no page on screen, so getLocation on the map host is held.
        // openConfig on that host, and getLocation on another host, are not held.
        assertTrue(gate.isBlock("getLocation", amap, null).isBlock)
        assertFalse(gate.isBlock("openConfig", amap, null).isBlock)
        assertFalse(gate.isBlock("getLocation", "https://other.example/x", null).isBlock)

        val provider = ContainerCtxProvider()
        provider.putCtx(IPageOnScreen::class.java, IPageOnScreen { })
        // Any IPageOnScreen in the provider, here an empty lambda, lifts the hold for the same
        // call.
        assertFalse(gate.isBlock("getLocation", amap, provider).isBlock)
    }

    @Test
    fun performanceParams_becomeThePrefetchModelOfTheProcess() {
        val params = JSONObject()
            .put("schema", "sslocal://trip?source=web")
            .put("perfomacne_tasks", JSONArray().put("prerender_amap").put("unknown"))
            .put("amap_pre_render_model", JSONObject().put("pre_render_schema", "sslocal://webview?url=x").put("cache_time", 5000))

        // The unknown task name is dropped, leaving only PRERENDER_AMAP. The pre-render schema
        // gains trip_process_id=p-jsb and is_prerender=1 as query parameters, and cache_time 5000
        // becomes 5000L.
        val model = JSBTrip.parseTripPrefetchModel("p-jsb", params)!!

        assertEquals(listOf(PrefetchTask.PRERENDER_AMAP), model.prefetchTask)
        val preRender = Uri.parse(model.aMapPreRenderModel!!.preRenderSchema)
        assertEquals("p-jsb", preRender.getQueryParameter("trip_process_id"))
        assertEquals("1", preRender.getQueryParameter("is_prerender"))
        assertEquals(5000L, model.aMapPreRenderModel!!.cacheTime)
    }

    @Test
    fun notice_isShownOnlyWithAnAnnouncementSchema() {
        val slot = "wl_travel_homepage_top_announcement_pos"
        // Builds a notice answer with one entry in the announcement slot whose recommend_resources
        // holds the given schema.
        fun response(code: String, schema: String) = NoticeResponse().apply {
            ret_code = code
            location_info = JSONObject().put(slot, JSONArray().put(
                JSONObject().put("recommend_resources", JSONObject().put("announcement_page_schema", schema))))
        }
        // The notice is valid only with ret_code T00000 and a non-empty schema. A response with no
        // location_info at all counts as invalid; it must not throw.
        assertTrue(TripNoticeCard.isNoticeValid(response("T00000", "sslocal://lynxview?surl=n")))
        assertFalse(TripNoticeCard.isNoticeValid(response("T00000", "")))
        assertFalse(TripNoticeCard.isNoticeValid(response("E1", "sslocal://lynxview?surl=n")))
        assertFalse(TripNoticeCard.isNoticeValid(NoticeResponse().apply { ret_code = "T00000" }))
    }
}

package com.bytedance.caijing.sdk.biz.trip

import com.bytedance.caijing.sdk.biz.TripJSBBlockImpl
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 5 (ttcjpay.trip: the performance model and the block gate) and job 3 (the notice rule). */
@RunWith(RobolectricTestRunner::class)
class TripJsbAndNoticeTest {
    private val amap = "https://dache.amap.com/taxi"

    @Test
    fun mapHostCalls_areHeldWhileNoPageIsOnScreen() {
        val gate = TripJSBBlockImpl()
        assertTrue(gate.isBlock("getLocation", amap, null).isBlock)
        assertFalse(gate.isBlock("openConfig", amap, null).isBlock)
        assertFalse(gate.isBlock("getLocation", "https://other.example/x", null).isBlock)

        val provider = ContainerCtxProvider()
        provider.putCtx(IPageOnScreen::class.java, IPageOnScreen { })
        assertFalse(gate.isBlock("getLocation", amap, provider).isBlock)
    }

    @Test
    fun performanceParams_becomeThePrefetchModelOfTheProcess() {
        val params = JSONObject()
            .put("schema", "sslocal://trip?source=web")
            .put("perfomacne_tasks", JSONArray().put("prerender_amap").put("unknown"))
            .put("amap_pre_render_model", JSONObject().put("pre_render_schema", "sslocal://webview?url=x").put("cache_time", 5000))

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
        fun response(code: String, schema: String) = NoticeResponse().apply {
            ret_code = code
            location_info = JSONObject().put(slot, JSONArray().put(
                JSONObject().put("recommend_resources", JSONObject().put("announcement_page_schema", schema))))
        }
        assertTrue(TripNoticeCard.isNoticeValid(response("T00000", "sslocal://lynxview?surl=n")))
        assertFalse(TripNoticeCard.isNoticeValid(response("T00000", "")))
        assertFalse(TripNoticeCard.isNoticeValid(response("E1", "sslocal://lynxview?surl=n")))
        assertFalse(TripNoticeCard.isNoticeValid(NoticeResponse().apply { ret_code = "T00000" }))
    }
}

/*
 * Creates the "my" page through BizPageManager's factory map and checks that its schema is empty
 * while no home response is in its context. It then puts a response whose bottom tabs include key
 * "my" and expects that tab's schema rather than the first tab's. The context entry is keyed by
 * the ITripHomeResponse interface class.
 */
package com.bytedance.caijing.sdk.biz.trip

import org.robolectric.RuntimeEnvironment
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.bizpage.my.MyPage
import com.bytedance.caijing.sdk.biz.trip.page.network.ShowElement
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: the "my" tab page loads the schema of the bottom tab keyed "my". */
@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    @Test
    fun schemaComesFromTheMyBottomTab() {
        // getValue throws if no "my" factory is registered. The factory is given the application
        // and null.
        val page = BizPageManager.pageMap.getValue("my")(RuntimeEnvironment.getApplication(), null) as MyPage
        assertEquals("", page.getSchema())

        val response = TripHomeResponse().apply {
            bottom_tabs = arrayListOf(
                ShowElement().apply { key = "trip"; schema = "sslocal://trip" },
                ShowElement().apply { key = "my"; schema = "sslocal://lynxview?surl=my" }
            )
        }
        page.putCtx(BizPageManager.ITripHomeResponse::class.java, object : BizPageManager.ITripHomeResponse {
            override val tripHomeResponse: TripHomeResponse = response
            override val containerParams: JSONObject = JSONObject()
        })
        assertEquals("sslocal://lynxview?surl=my", page.getSchema())
    }
}

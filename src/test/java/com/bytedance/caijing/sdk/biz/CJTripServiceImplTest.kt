package com.bytedance.caijing.sdk.biz

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.bytedance.caijing.sdk.biz.trip.CJTripActivity
import com.bytedance.caijing.sdk.biz.trip.performance.CJTripPerformanceManager
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.api.trip.TripContext
import com.bytedance.caijing.sdk.infra.base.api.trip.TripPerformanceContext
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1 (open the trip page) and job 7 (one prefetch helper per process id). */
@RunWith(RobolectricTestRunner::class)
class CJTripServiceImplTest {

    @Test
    fun openTripPage_startsTripActivityWithSchemaAndProcessId() {
        CJServiceManager.register(ICJTripService::class.java, CJTripServiceImpl())
        val app = RuntimeEnvironment.getApplication()
        val service = CJServiceManager.getService(ICJTripService::class.java)!!

        service.openTripPage(app, TripContext("sslocal://trip?source=home", "p-open"))

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CJTripActivity::class.java.name, intent.component?.className)
        assertEquals("p-open", intent.getStringExtra("process_id"))
        val schema = Uri.parse(intent.getStringExtra("schema"))
        assertEquals("home", schema.getQueryParameter("source"))
        assertNotNull(schema.getQueryParameter("cj_open_time"))
        // the helper made for the page stays findable by its process id
        assertNotNull(CJTripPerformanceManager.findByProcessId("p-open"))
    }

    @Test
    fun helperIsReusedByProcessId() {
        val service = CJTripServiceImpl()
        val first = service.getTripPerformanceHelper(TripPerformanceContext("p-reuse"))
        val again = service.getTripPerformanceHelper(TripPerformanceContext("p-reuse"))
        assertSame(first, again)
        assertSame(first, CJTripPerformanceManager.getInstance("p-reuse"))
        (first as CJTripPerformanceManager).release()
        assertEquals(null, CJTripPerformanceManager.findByProcessId("p-reuse"))
    }
}

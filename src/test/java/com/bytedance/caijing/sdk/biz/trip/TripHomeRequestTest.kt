/*
 * Posts form-encoded home requests to a CJPayBackendStub and parses each JSON answer into
 * TripHomeResponse. The taxi case builds its form through TripHomePresenter.TripHomeRequestParams.
 * It checks that the source in the schema becomes enter_from, and that every bottom tab key the
 * server returns has a page factory in BizPageManager.pageMap. The second case sends a service
 * type the server rejects and expects an error answer.
 */
package com.bytedance.caijing.sdk.biz.trip

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.bytedance.caijing.sdk.biz.trip.bizpage.BizPageManager
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomePresenter
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Job 2: the home request as the page sends it, success and error answers, one page per bottom tab. */
@RunWith(RobolectricTestRunner::class)
class TripHomeRequestTest {
    /**
     * JUnit creates a new instance for every test, so each test starts its own stub, and tearDown
     * stops it after that test.
     */
    private val stub = CJPayBackendStub().apply { start() }

    @After
    fun tearDown() = stub.stop()

    private fun post(params: Map<String, String>): TripHomeResponse {
        val conn = URL(stub.baseUrl + "/caijing/wallet_trip/api/query/trip_home").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Only values are URL-encoded, not keys, so keys must already be form-safe. For example,
        // the '?', '=' and '&' inside the schema value are escaped and do not split the form.
        val form = params.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        conn.outputStream.use { it.write(form.toByteArray()) }
        return CJPayJsonParser.fromJson(conn.inputStream.bufferedReader().readText(), TripHomeResponse::class.java)
    }

    @Test
    fun taxiRequest_succeedsWithTabsTheHomePageKnows() {
        val params = TripHomePresenter.TripHomeRequestParams(
            "sslocal://trip?source=sidebar&request_id=r1",
            TripHomePresenter.SecServiceType.TAXI,
            TripHomePresenter.TaxiSupplierBrand.Gaode
        ).toMap()
        assertEquals("sidebar", params["enter_from"])

        val response = post(params)

        assertTrue(response.isSuccess())
        assertEquals(listOf("trip", "my"), response.bottom_tabs.map { it.key })
        // Fails if the server names a tab for which the client has no page factory.
        assertTrue(response.bottom_tabs.all { BizPageManager.pageMap.containsKey(it.key) })
        assertTrue(response.taxi_service_data.gaode_h5_schema.contains("dache.amap.com"))
    }

    @Test
    fun unsupportedService_isAnErrorAnswer() {
        // The form carries only sec_service_type, not the full parameter map that the taxi case
        // sends.
        val response = post(mapOf("sec_service_type" to "BUS"))
        assertFalse(response.isSuccess())
    }
}

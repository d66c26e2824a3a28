/*
 * Runs CJPayNetworkManager's form, JSON and GET requests against a CJPayBackendStub on localhost.
 * Each test points CJPayParamsUtils.serverUrl at the stub and clears it afterwards. Handlers are
 * registered by method name or by path, read the biz_content, form params, JSON body or query, and
 * answer with JSON. Callbacks are posted to the main looper, so await idles it until a callback
 * has stored a value. One test checks how CJPayParamsUtils builds URLs, headers and form data from
 * the configured server.
 */
package com.android.ttcjpaysdk.base.network

import android.os.Looper
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CJPayNetworkManagerTest {
    /**
     * JUnit creates a new test instance for each test, so every test starts and stops its own
     * stub.
     */
    private val stub = CJPayBackendStub()

    @Before
    fun setUp() {
        stub.start()
        // From here on, URLs built by CJPayParamsUtils target this stub.
        CJPayParamsUtils.serverUrl = stub.baseUrl
    }

    @After
    fun tearDown() {
        stub.stop()
        // serverUrl is global state, so it is cleared once the stub stops.
        CJPayParamsUtils.serverUrl = null
    }

    /** Idles the main looper, where callbacks are posted, until [result] gives an answer. */
    private fun <T> await(result: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            result()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer within 10 s")
    }

    /**
     * Records which of the two callbacks fired; both fields stay null until one does.
     */
    private class Answer : ICJPayCallback {
        var json: JSONObject? = null
        var failure: JSONObject? = null
        override fun onResponse(json: JSONObject?) {
            this.json = json
        }

        override fun onFailure(json: JSONObject?) {
            failure = json
        }
    }

    @Test
    fun requestPartsUseTheConfiguredServer() {
        // This test sends no requests, so the port it sets needs no server behind it.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:8123/"
        // The BDPAY host API puts "gateway-bdpay/" between the server and the method name.
        assertEquals(
            "http://127.0.0.1:8123/gateway-bdpay/bytepay.cashdesk.trade_confirm",
            CJPayParamsUtils.getHttpUrl("bytepay.cashdesk.trade_confirm", CJPayParamsUtils.HostAPI.BDPAY)
        )
        // The integrated domain is the server URL without its trailing slash.
        assertEquals("http://127.0.0.1:8123", CJPayParamsUtils.getIntegratedServerDomain())
        val headers = CJPayParamsUtils.getNetHeaderData("u", "tp.cashier.trade_confirm", mapOf("X-Host" to "h"))
        // The headers are the caller's extras plus X-Cjpay-Method set to the method name.
        assertEquals(mapOf("X-Host" to "h", "X-Cjpay-Method" to "tp.cashier.trade_confirm"), headers)
        // biz_content is kept exactly as the string that was passed in.
        val data = CJPayParamsUtils.getHttpData("m.n", "{\"a\":1}", "app", "mer")
        assertEquals("m.n", data["method"])
        assertEquals("{\"a\":1}", data["biz_content"])
        assertEquals("app", data["app_id"])
        assertEquals("mer", data["merchant_id"])
    }

    @Test
    fun formPostRoundTripThroughTheServer() {
        stub.register("m.total") { request ->
            val biz = request.bizContent
            // total is amount times the form param count: 1234 × 3 = 3702.
            JSONObject().put("response", JSONObject().put("trade_no", biz.getString("trade_no"))
                .put("total", biz.getLong("amount") * request.param("count")!!.toLong()))
        }
        val url = CJPayParamsUtils.getHttpUrl("m.total", CJPayParamsUtils.HostAPI.BDPAY)
        // Spaces, '&', '=' and non-ASCII text must survive the form encoding.
        val tradeNo = "T 1&x=中"
        val params = CJPayParamsUtils.getHttpData("m.total", JSONObject().put("trade_no", tradeNo).put("amount", 1234).toString(), "app", "mer")
        // count is added to the form next to the fields getHttpData produced.
        params["count"] = "3"
        val answer = Answer()
        CJPayNetworkManager.postForm(url, params, CJPayParamsUtils.getNetHeaderData(url, "m.total", null), answer)
        // The plain callback receives the whole answer, with "response" at the top level.
        val response = await { answer.json }.getJSONObject("response")
        assertEquals(tradeNo, response.getString("trade_no"))
        assertEquals(3702L, response.getLong("total"))

        // A URL on the code's own host goes to the configured server too; the typed callback
        // gets the answer's "response" object.
        var typed: JSONObject? = null
        // The typed callback receives only the "response" object, so "total" sits at its top
        // level.
        CJPayNetworkManager.postForm("https://api.example/gateway-bdpay/m.total", params, null,
            object : ICJPayNetWorkCallback<JSONObject> {
                override fun onSuccess(data: JSONObject?) {
                    typed = data
                }

                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    // A failure stores a marker object, so await still ends and the assertion on
                    // "total" is the one that fails.
                    typed = JSONObject().put("failed", errorCode)
                }
            })
        assertEquals(3702L, await { typed }.getLong("total"))
    }

    @Test
    fun jsonPostAndFailures() {
        // The handler is matched by path and adds the JSON body's "a" to the query's "b": 2 + 5 =
        // 7.
        stub.register("/caijing/echo") { request ->
            JSONObject().put("sum", request.json!!.getInt("a") + request.query.getValue("b").toInt())
        }
        val answer = Answer()
        CJPayNetworkManager.postJson("https://wallet.example/caijing/echo", mapOf("b" to "5"), null,
            "{\"a\":2}", true, answer)
        assertEquals(7, await { answer.json }.getInt("sum"))

        val missing = Answer()
        // No handler is registered for this path. The failure callback receives error_code 404 and
        // onResponse is never called.
        CJPayNetworkManager.get("https://wallet.example/caijing/none", null, missing)
        assertEquals(404, await { missing.failure }.getInt("error_code"))
        assertTrue(missing.json == null)
    }
}

/*
 * Checks that CJPayCallBackCenter relays tracker events, monitor reports and the stored pay result
 * code to the host's observer and callback in call order. It also checks that an H5 callback
 * registered by id gets at most one result. The center is a singleton shared by all tests, so the
 * observer and result callback are cleared after each test.
 */
package com.android.ttcjpaysdk.base

import com.android.ttcjpaysdk.ttcjpayapi.IH5PayDataCallback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJPayCallBackCenterTest {
    private val center = CJPayCallBackCenter.getInstance()

    @After
    fun clear() {
        center.setObserver(null)
        center.setPayResultCallback(null)
    }

    @Test
    fun eventsMonitorsAndResultsReachTheHost() {
        val seen = mutableListOf<String>()
        center.setObserver(object : CJPayCallBackCenter.Observer {
            override fun onEvent(event: String, params: JSONObject) {
                // The url param is recorded so the test proves params reach the observer intact.
                seen += "event:$event:${params.optString("url")}"
            }

            override fun onMonitor(serviceName: String, params: JSONObject) {
                seen += "monitor:$serviceName"
            }
        })
        center.setPayResultCallback(object : CJPayCallBackCenter.PayResultCallback {
            override fun onPayResult(resultCode: Int) {
                seen += "result:$resultCode"
            }
        })
        center.onEvent("wallet_rd_open_scheme", JSONObject().put("url", "sslocal://x"))
        center.onMonitor("wallet_rd_open_scheme", JSONObject())
        // Setting resultCode delivers nothing by itself; notifyPayResult then passes 112 to the
        // callback.
        center.resultCode = 112
        center.notifyPayResult()
        // The order of the list also checks that each call is delivered synchronously, before the
        // next one.
        assertEquals(listOf("event:wallet_rd_open_scheme:sslocal://x", "monitor:wallet_rd_open_scheme", "result:112"), seen)
    }

    @Test
    fun h5ResultReachesItsCallbackOnce() {
        val results = mutableListOf<String>()
        // addH5Callback returns the id that the notify calls must use.
        val id = center.addH5Callback(object : IH5PayDataCallback {
            override fun onResult(code: Int, msg: String?, data: String?) {
                results += "$code:$msg"
            }
        })
        center.notifyH5Result(id, 1, "ok", null)
        // A second result for the same id never reaches the callback, so only "1:ok" is recorded.
        center.notifyH5Result(id, 1, "again", null)
        assertEquals(listOf("1:ok"), results)
    }
}

/*
 * Calls each old-style bridge method by its bridge name through JSBTestSupport.call, which returns
 * the answer JSON, or null when none arrives within waitMs. setUp initialises the SDK and builds a
 * fresh Robolectric activity for every test. Assertions check the outer "code" and, through
 * data(), the nested "data" object. Some tests touch process-wide state:
 * CcmJsEventCenter.entryInfoPublisher, the resultCode of CJPayCallBackCenter and the click
 * debounce clock. Those tests either reset that state or step around values left by earlier tests.
 */
package com.android.ttcjpaysdk.base.h5

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.call
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.data
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.biz.ccm.api.CcmEntryInfo
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmEntryInfoPublisher
import com.bytedance.caijing.sdk.biz.ccm.lynx.CcmJsEventCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Each old-style bridge method through the dispatch, by its bridge name. */
@RunWith(RobolectricTestRunner::class)
class JSBMethodsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The SDK init and bridge registrations run before the activity is built, so every call in
        // a test finds its method registered.
        JSBTestSupport.registerAll()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Builds a JSONObject from name/value pairs, and a value may itself be a JSONObject, as in
     * tripPerformance. A repeated name is overwritten by put, so the last pair wins.
     */
    private fun params(vararg pairs: Pair<String, Any>) = JSONObject().apply { pairs.forEach { put(it.first, it.second) } }

    @Test
    fun authAlipay() {
        // With no params the outer code is 0. With infoStr it is 1 and the data object is empty.
        assertEquals(0, call(activity, "ttcjpay.authAlipay")!!.getInt("code"))
        val ok = call(activity, "ttcjpay.authAlipay", params("infoStr" to "app_id=1"))!!
        assertEquals(1, ok.getInt("code"))
        assertEquals(0, ok.data().length())
    }

    @Test
    fun ccmGetEntryInfo() {
        // With no publisher set, the answer data carries code 0 and this fixed message.
        val data = call(activity, "ttcjpay.ccmGetEntryInfo")!!.data()
        assertEquals(0, data.getInt("code"))
        assertEquals("get entry info fail", data.getString("msg"))

        // The publisher is a global on CcmJsEventCenter, so the finally block sets it back to null
        // to keep it out of other tests.
        CcmJsEventCenter.entryInfoPublisher = object : CcmEntryInfoPublisher {
            override fun getEntryInfo() = CcmEntryInfo(2, "t1", "home", "banner", "c9")
        }
        try {
            val shown = call(activity, "ttcjpay.ccmGetEntryInfo")!!.data()
            assertEquals(1, shown.getInt("code"))
            // The CcmEntryInfo built above shows up here as traffic_id "t1" and status 2 inside
            // data.data.
            assertEquals("t1", shown.getJSONObject("data").getString("traffic_id"))
            assertEquals(2, shown.getJSONObject("data").getInt("status"))
        } finally {
            CcmJsEventCenter.entryInfoPublisher = null
        }
    }

    @Test
    fun dyVerifyThrottlesSecondCall() {
        // The first call answers at once and echoes the verify_id it was given.
        val data = call(activity, "ttcjpay.dyVerify", params("verify_id" to "v1", "verify_token" to "t"))!!.data()
        assertEquals("v1", data.getString("verify_id"))
        // no server here: the verify info request fails, which the verify answers with its fail code
        assertEquals(2, data.getInt("code"))
        // A second call straight after the first gets no answer within 100 ms. The null return is
        // how the throttle shows up.
        assertNull(call(activity, "ttcjpay.dyVerify", params("verify_id" to "v2"), waitMs = 100))
    }

    @Test
    fun facepp() {
        // Without a load URL the top-level msg reads "loadUrl is null".
        assertEquals("loadUrl is null", call(activity, "ttcjpay.facepp")!!.getString("msg"))
    }

    @Test
    fun faceVerification() {
        val data = call(activity, "ttcjpay.faceVerification", params("ticket" to "t1"))!!.data()
        // With a ticket on a live activity the inner code is -1.
        assertEquals(-1, data.getInt("code"))
        // After finish() the activity reports that it is finishing, and the next call is answered
        // with "page is finishing".
        activity.finish()
        assertEquals("page is finishing", call(activity, "ttcjpay.faceVerification")!!.getString("msg"))
    }

    @Test
    fun faceVerifyFullPageInvalidParams() {
        // The method is debounced by CJPayBasicUtils.isClickValid, whose last click may come from an
        // earlier test on the same fake clock: move the clock past it.
        while (!CJPayBasicUtils.isClickValid()) ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // The last isClickValid call in the loop may itself count as a click, so one more second
        // keeps the method's own check from being debounced.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val data = call(activity, "ttcjpay.faceVerifyFullPage", params("live_route" to "AILABFIA"))!!.data()
        // This live_route on its own, with no other params, gives inner code 3.
        assertEquals(3, data.getInt("code"))
    }

    @Test
    fun goMyBankCard() {
        val center = CJPayCallBackCenter.getInstance()
        // resultCode lives on a singleton, so it is set to 0 first; the assertions then see only
        // what these calls write.
        center.resultCode = 0
        // Without "params" no answer comes within 50 ms and resultCode stays 0.
        assertNull(call(activity, "ttcjpay.goMyBankCard", waitMs = 50))
        assertEquals(0, center.resultCode)
        // no host risk info from a module view: the call center gets result 112
        call(activity, "ttcjpay.goMyBankCard", params("params" to "{\"a\":\"1\"}"), waitMs = 50)
        assertEquals(112, center.resultCode)
    }

    @Test
    fun operateCertThrottlesSecondCall() {
        // The first query is answered with "cert service unavailable". The same call straight
        // after gets no answer within 100 ms.
        val answer = call(activity, "ttcjpay.operateCert", params("action_type" to "query"))!!
        assertEquals("cert service unavailable", answer.getString("msg"))
        assertNull(call(activity, "ttcjpay.operateCert", params("action_type" to "query"), waitMs = 100))
    }

    @Test
    fun signAlipay() {
        val answer = call(activity, "ttcjpay.signAlipay", params("sign_params" to "s"))!!
        // The two levels are checked separately: the outer code is 1 while data.code is -1.
        assertEquals(1, answer.getInt("code"))
        assertEquals(-1, answer.data().getInt("code"))
    }

    @Test
    fun signBankCardH5() {
        // An unrecognised action gives inner code -1.
        assertEquals(-1, call(activity, "ttcjpay.signBankCardH5", params("action" to "nope"))!!.data().getInt("code"))
    }

    @Test
    fun tripPerformance() {
        // The nested "params" object carries trip_process_id, and the answer echoes it back in
        // data.data.
        val answer = call(activity, "ttcjpay.trip", params("action" to "performance", "params" to params("trip_process_id" to "p1")))!!
        assertEquals("0", answer.data().getString("code"))
        assertTrue(answer.data().getJSONObject("data").getString("trip_process_id") == "p1")
    }
}

/*
 * Calls the XBridge pay methods through the same dispatch helper the old-style tests use. XBridge
 * answers nest their results one level deeper. The lock switch puts its result under
 * data.cj_data.data, and the payee-code methods under data.data.data, so each assertion walks that
 * path explicitly. In skmVoiceBroadcastSwitch the get relies on the set made just before it in the
 * same test, so the order of calls matters.
 */
package com.android.ttcjpaysdk.base.h5

import android.app.Activity
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.call
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.data
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The XBridge methods through the dispatch, by bridge name; answer code 1 is success, 0 failure. */
@RunWith(RobolectricTestRunner::class)
class XPayMethodsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        JSBTestSupport.registerAll()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun params(vararg pairs: Pair<String, Any>) = JSONObject().apply { pairs.forEach { put(it.first, it.second) } }

    @Test
    fun securityLockSwitch() {
        val get = call(activity, "ttcjpay.securityLockSwitch", params("action" to "get"))!!
        assertEquals(1, get.getInt("code"))
        // With nothing set yet, get reports lockType CLOSED.
        assertEquals("CLOSED", get.data().getJSONObject("cj_data").getJSONObject("data").getString("lockType"))
        // An unrecognised switch value still gets an answer, but its cj_data.code is 0.
        val bad = call(activity, "ttcjpay.securityLockSwitch", params("action" to "set", "switch" to "maybe"))!!
        assertEquals(0, bad.data().getJSONObject("cj_data").getInt("code"))
    }

    @Test
    fun skmGetPayeeCodeInfo() {
        // A call without keyList fails at the outer level with code 0.
        assertEquals(0, call(activity, "ttcjpay.skmGetPayeeCodeInfo")!!.getInt("code"))
        val ok = call(activity, "ttcjpay.skmGetPayeeCodeInfo", params("keyList" to JSONArray().put("downloadCodeImg")))!!
        // Asking for downloadCodeImg returns an empty string for that key here.
        assertEquals("", ok.data().getJSONObject("data").getJSONObject("data").getString("downloadCodeImg"))
    }

    @Test
    fun skmSavePayeeCodeToAlbum() {
        // With no params the call fails with outer code 0.
        assertEquals(0, call(activity, "ttcjpay.skmSavePayeeCodeToAlbum")!!.getInt("code"))
    }

    @Test
    fun skmVoiceBroadcastSwitch() {
        // A set without "switch" fails with 0, and a set with "on" succeeds with 1.
        assertEquals(0, call(activity, "ttcjpay.skmVoiceBroadcastSwitch", params("action" to "set"))!!.getInt("code"))
        assertEquals(1, call(activity, "ttcjpay.skmVoiceBroadcastSwitch", params("action" to "set", "switch" to "on"))!!.getInt("code"))
        // This get reads back the "on" stored by the set above, as result true.
        val get = call(activity, "ttcjpay.skmVoiceBroadcastSwitch", params("action" to "get"))!!
        assertTrue(get.data().getJSONObject("data").getJSONObject("data").getBoolean("result"))
    }

    @Test
    fun skmVoiceCheck() {
        // Without an amount the method answers at once; playing one is PayeeCodeTest's.
        assertEquals(0, call(activity, "ttcjpay.skmVoiceCheck")!!.getInt("code"))
    }
}

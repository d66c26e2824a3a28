/*
 * Checks two cases where CJJSBDispatcher answers a bridge call with an error code instead of
 * running the handler: an unknown method name, and a call that a registered block rule refuses for
 * the page URL. JSBTestSupport registers the handlers before each test, and its call helper
 * returns the answer JSON.
 */
package com.android.ttcjpaysdk.base.h5

import android.app.Activity
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.call
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.container.openplatform.ICJBidJSBBlock
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJJSBDispatcherTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        JSBTestSupport.registerAll()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun unknownNameAnswersError() {
        // An unregistered name answers CODE_NO_METHOD instead of throwing.
        assertEquals(CJJSBDispatcher.CODE_NO_METHOD, call(activity, "ttcjpay.noSuchMethod")!!.getInt("code"))
    }

    @Test
    fun blockedCallAnswersError() {
        CJJSBDispatcher.registerBlock(object : ICJBidJSBBlock {
            override fun isBlock(methodName: String, url: String, provider: ICJContextProvider?) =
                ICJBidJSBBlock.BlockJsbInvokeResult(url.startsWith("https://blocked.test/"), "blocked page")

            // shouldBlock is always true, so the URL check in isBlock alone decides.
            override fun shouldBlock(methodName: String, url: String, provider: ICJContextProvider?) = true
        })
        val params = JSONObject().put("action", "get")
        val blocked = call(activity, "ttcjpay.securityLockSwitch", params, url = "https://blocked.test/p")!!
        // A refused call answers CODE_BLOCKED, with the rule's message as msg.
        assertEquals(CJJSBDispatcher.CODE_BLOCKED, blocked.getInt("code"))
        assertEquals("blocked page", blocked.getString("msg"))
        // The same call from another URL reaches the handler and answers code 1.
        assertEquals(1, call(activity, "ttcjpay.securityLockSwitch", params, url = "https://ok.test/p")!!.getInt("code"))
    }
}

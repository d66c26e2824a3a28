/*
 * Drives ttcjpay.signBankCardH5 through its preload, open, releasePreload and openOverlay actions.
 * open starts the bank sign activity, whose WebView holds the bank URL and the form; browse posts
 * that form to the backend stub's bank page and passes any redirect to the WebView client. A
 * redirect to the return URL answers the bridge with code 1 and closes the page, and backing out
 * answers code 0.
 */
package com.android.ttcjpaysdk.base.h5

import android.app.Activity
import android.os.Looper
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.call
import com.android.ttcjpaysdk.base.h5.JSBTestSupport.data
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** ttcjpay.signBankCardH5 over the bank sign page, against the bank page of the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CJPayBankSignTest {
    /**
     * Started at construction, so baseUrl is ready when open builds the sign URL; tearDown stops
     * it after each test.
     */
    private val stub = CJPayBackendStub().apply { start() }
    private lateinit var activity: Activity
    private val answers = mutableListOf<JSONObject>()

    @Before
    fun setUp() {
        JSBTestSupport.registerAll()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = stub.stop()

    private fun open(form: String): CJPayBankSignActivity {
        // bank_sign_url points at the stub's bank page, which browse posts the form to.
        val params = JSONObject().put("action", "open").put("bank_sign_url", "${stub.baseUrl}/bank/sign")
            .put("bank_sign_data", form).put("bank_name", "Test Bank").put("return_url", "https://pay.test/sign/return")
        // The answer comes later through this callback, so it is collected in answers.
        CJJSBDispatcher.call(activity, "ttcjpay.signBankCardH5", params) { answers += it }
        val intent = shadowOf(activity).nextStartedActivity
        // The started intent is built into a real activity, so its WebView's URL and post data can
        // be read.
        return Robolectric.buildActivity(CJPayBankSignActivity::class.java, intent).setup().get()
    }

    /** What the WebView does with the posted form: sends it, and follows the bank page's redirect. */
    private fun browse(page: CJPayBankSignActivity): Int {
        val connection = URL(page.webView.bankUrl).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header can go to the WebView client as a
        // real WebView would see it.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // The form goes out exactly as the page holds it, already URL-encoded.
        connection.outputStream.use { it.write(page.webView.postData.toByteArray()) }
        val status = connection.responseCode
        connection.getHeaderField("Location")?.let {
            @Suppress("DEPRECATION")
            shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, it)
        }
        // Runs work that the redirect handling posted to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return status
    }

    @Test
    fun preloadedPageSignsAtTheBankAndAnswersOnTheReturnUrl() {
        // unused_release_time is in milliseconds, so 60000 keeps the preload for 60 s, longer than
        // this test runs.
        assertEquals(1, call(activity, "ttcjpay.signBankCardH5", JSONObject().put("action", "preload").put("unused_release_time", 60000))!!.data().getInt("code"))
        val page = open("sign_order_no=S1&return_url=https%3A%2F%2Fpay.test%2Fsign%2Freturn")
        // the sign page took the preloaded WebView: nothing is left to release
        assertEquals(2, call(activity, "ttcjpay.signBankCardH5", JSONObject().put("action", "releasePreload"))!!.data().getInt("code"))

        // 302 means the stub accepted the complete form and redirected, which answers the bridge.
        assertEquals(302, browse(page))
        // Exactly one answer, with the result nested under data.
        val data = answers.single().getJSONObject("data")
        assertEquals(1, data.getInt("code"))
        // The answer also carries a positive launch timestamp.
        assertTrue(data.getLong("page_launch_timestamp") > 0)
        assertTrue(page.isFinishing)
    }

    @Test
    fun incompleteFormStaysOnTheBankPageAndBackingOutCancels() {
        val page = open("sign_order_no=S2")
        // Without return_url the stub answers 400 with no redirect, so the bridge has no answer
        // yet.
        assertEquals(400, browse(page))
        assertTrue(answers.isEmpty())
        @Suppress("DEPRECATION") page.onBackPressed()
        // Backing out answers code 0 once and closes the page.
        assertEquals(0, answers.single().getJSONObject("data").getInt("code"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun unusedPreloadIsReleasedByItsTimerAndOverlayOpensInTheContainer() {
        call(activity, "ttcjpay.signBankCardH5", JSONObject().put("action", "preload").put("unused_release_time", 1000))
        // Two seconds pass the 1000 ms release time, so the timer frees the preload and
        // releasePreload then finds nothing and answers code 2.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(2, call(activity, "ttcjpay.signBankCardH5", JSONObject().put("action", "releasePreload"))!!.data().getInt("code"))

        call(activity, "ttcjpay.signBankCardH5", JSONObject().put("action", "openOverlay").put("overlay_schema", "https://pay.test/overlay"), waitMs = 50)
        // openOverlay opens overlay_schema in the H5 container, passed as its URL extra.
        assertEquals("https://pay.test/overlay", shadowOf(activity).nextStartedActivity.getStringExtra(CJPayH5Activity.KEY_URL))
    }
}

/*
 * Runs the verify service registered by CJPaySdkInit against a local CJPayBackendStub. The stub's
 * verify lists, password, try count and wrong inputs live in the static VerifyBackendState. Each
 * test starts a verify through the service or the JS bridge and waits for the verify page's
 * intent. It builds that activity with Robolectric, then types on its keyboard or presses back or
 * a dialog button. Finally it checks the code, message and product given to the callback. Because
 * the state is static, tearDown clears verifyLists and wrongInputs so entries do not reach later
 * tests.
 */
package com.android.ttcjpaysdk.verify

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.VerifyBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.android.ttcjpaysdk.verify.data.DyVerifyFace
import com.android.ttcjpaysdk.verify.data.VerifyUrlParams
import com.android.ttcjpaysdk.verify.view.CJPayDyVerifyActivity
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The verify service: the backend's verify list, the method it picks, and the codes it answers. */
@RunWith(RobolectricTestRunner::class)
class DyVerifyTest {
    private val backend = CJPayBackendStub()
    /**
     * A getter, so every use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // start() returns the port the server listens on, which becomes the SDK's server URL.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(app)
    }

    @After
    fun tearDown() {
        backend.stop()
        CJPayParamsUtils.serverUrl = null
        VerifyBackendState.verifyLists.clear()
        VerifyBackendState.wrongInputs.clear()
    }

    /**
     * Stops as soon as done() holds or after ms (3000 by default) and never fails on timeout, so
     * the assertion that follows is what reports a miss.
     */
    private fun waitFor(ms: Long = 3000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private class Result(val code: Int, val msg: String, val product: String)

    private fun startVerify(verifyId: String, token: String = "tok", config: CustomizedConfig? = null): Array<Result?> {
        /**
         * A one-slot array lets the callback store its result for the caller to read later; it
         * stays null until the callback runs.
         */
        val result = arrayOfNulls<Result>(1)
        CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)!!.startVerify(
            app, verifyId, token, object : ICJPayDyVerifyService.IDyVerifyCallback {
                override fun onResult(code: Int, msg: String, curVerifyProduct: String, extra: String?) {
                    result[0] = Result(code, msg, curVerifyProduct)
                }
            }, config
        )
        return result
    }

    /** The verify page that the verify opened, once the verify list came. */
    private fun openedPage(): CJPayDyVerifyActivity {
        // nextStartedActivity hands out each recorded intent once, so the first non-null one is
        // kept while polling until the verify list has come back and the page was started.
        var intent = shadowOf(app).nextStartedActivity
        waitFor { intent = intent ?: shadowOf(app).nextStartedActivity; intent != null }
        return Robolectric.buildActivity(CJPayDyVerifyActivity::class.java, intent!!).setup().get()
    }

    /**
     * Clicks, for each character, the keyboard key whose tag is that digit.
     */
    private fun Activity.type(digits: String) {
        val keyboard = findViewById<View>(R.id.cj_pay_dy_verify_keyboard)
        digits.forEach { keyboard.findViewWithTag<View>(it.toString()).performClick() }
    }

    @Test
    fun dyVerifyBridgeRunsPasswordVerify() {
        var answer: JSONObject? = null
        // The bridge answers through this lambda with a JSON whose data holds the verify id, code
        // and product.
        CJJSBDispatcher.call(app, "ttcjpay.dyVerify", JSONObject().put("verify_id", "pay_1").put("verify_token", "tok")) { answer = it }
        // Types the password the backend state accepts, so the verify succeeds with code 0.
        openedPage().type(VerifyBackendState.password)
        waitFor { answer != null }
        val data = answer!!.getJSONObject("data")
        assertEquals("pay_1", data.getString("verify_id"))
        assertEquals(0, data.getInt("code"))
        assertEquals("password", data.getString("cur_verify_product"))
    }

    @Test
    fun wrongInputShowsTriesLeftThenLocks() {
        val result = startVerify("sms_2")
        val page = openedPage()
        page.type("000000")
        val tip = page.findViewById<TextView>(R.id.cj_pay_pwd_input_error_tip)
        waitFor { tip.visibility == View.VISIBLE }
        // After the first wrong entry, the tip shows the remaining tries as TRIES minus 1,
        // formatted with the page's own string resource.
        assertEquals(page.getString(R.string.cj_pay_dy_verify_input_error_remain, VerifyBackendState.TRIES - 1), tip.text.toString())
        page.type("000000")
        waitFor { tip.text.contains("${VerifyBackendState.TRIES - 2}") }
        // With this backend state the third wrong entry ends the verify: code 2, product "sms",
        // and the page finishes.
        page.type("000000")
        waitFor { result[0] != null }
        assertEquals(2, result[0]!!.code)
        assertEquals("sms", result[0]!!.product)
        assertTrue(page.isFinishing)
    }

    @Test
    fun leavingThePageOrAPopupButtonAnswersItsCode() {
        val back = startVerify("pay_3")
        // Back answers code 1 at once, without any wait.
        openedPage().onBackPressed()
        assertEquals(1, back[0]!!.code)

        val popup = startVerify("popup_3")
        openedPage()
        // Opening "popup_3" shows a dialog whose primary button reads "continue".
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("continue", dialog.findViewById<TextView>(R.id.cj_pay_std_dialog_primary_op).text.toString())
        // The secondary button answers code 1, the same as back.
        dialog.findViewById<View>(R.id.cj_pay_std_dialog_secondary_op).performClick()
        assertEquals(1, popup[0]!!.code)
    }

    @Test
    fun firstValidAllowedMethodRuns() {
        // An invalid password (no merchant) is skipped, and sms is not allowed: the face guide opens.
        val face = VerifyBackendState.defaultMethod("face_4")
        // An empty merchant_id makes this password method invalid.
        val password = VerifyBackendState.defaultMethod("pay_4").put("merchant_id", "")
        val sms = VerifyBackendState.defaultMethod("sms_4")
        // In list order, the password method is skipped as invalid and sms is not in the allowed
        // verifyTypes, so face runs and its guide activity is started.
        VerifyBackendState.verifyLists["v4"] = JSONArray().put(password).put(sms).put(face)
        startVerify("v4", config = CustomizedConfig().apply { verifyTypes = listOf("password", "face") })
        var intent = shadowOf(app).nextStartedActivity
        waitFor { intent = intent ?: shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(CJPayFaceGuideActivity::class.java.name, intent!!.component!!.className)

        // A list holding only the invalid password method leaves nothing to run and answers "no
        // valid verify method".
        VerifyBackendState.verifyLists["v5"] = JSONArray().put(password)
        val none = startVerify("v5")
        waitFor { none[0] != null }
        assertEquals("no valid verify method", none[0]!!.msg)

        // An empty token answers code 2 with the invalid-token message.
        val noToken = startVerify("v6", token = "")
        waitFor { noToken[0] != null }
        assertEquals(2, noToken[0]!!.code)
        assertEquals("verify token is invalid", noToken[0]!!.msg)
    }

    @Test
    fun faceBeanNeedsAgreementWhenUnsigned() {
        fun face(signed: String, config: String) = DyVerifyFace(
            VerifyUrlParams(signed, "AILABFIA", "o1", config, "src")
        ).isValid()
        // A signed flag of "1" makes the bean valid even when the config does not parse; an
        // unsigned one needs a config that parses and holds agreement_desc and agreement_url, so
        // "{}" and unparsable text fail.
        assertTrue(face("1", "not json"))
        assertFalse(face("0", "{}"))
        assertTrue(face("0", """{"agreement_desc":"a","agreement_url":"u"}"""))
        assertFalse(face("0", "not json"))
    }
}

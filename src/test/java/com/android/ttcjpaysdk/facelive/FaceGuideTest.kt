/*
 * Runs a face verify through the verify service against the local backend stub and checks the face
 * guide page it opens. faceVerify() stores one face method under id f1 with the given is_signed
 * flag and configuration JSON, starts the verify, waits for the started intent and builds
 * CJPayFaceGuideActivity from it. The verify's result code lands in a one-element array, which
 * stays null until a result arrives. The configuration's page_style chooses a dialog panel or a
 * half panel; the tests expect code 2 once the face check runs and 1 on cancel.
 */
package com.android.ttcjpaysdk.facelive

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayFaceViewProcessEvent
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideActivity
import com.android.ttcjpaysdk.facelive.view.panel.CJPayFaceGuideDialogPanel
import com.android.ttcjpaysdk.facelive.view.panel.CJPayFaceGuideHalfPanel
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.VerifyBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.ss.android.ugc.aweme.lite.cj_plugin.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The face guide page of a face verify: its dialog or half panel, the face SDK stand-in, cancel. */
@RunWith(RobolectricTestRunner::class)
class FaceGuideTest {
    private val backend = CJPayBackendStub()
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(app)
    }

    @After
    fun tearDown() {
        backend.stop()
        // The server URL and the static verify lists are cleared, so the next test starts without
        // this test's face method.
        CJPayParamsUtils.serverUrl = null
        VerifyBackendState.verifyLists.clear()
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due in that time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls for up to 3 seconds, letting the main looper run and sleeping so the stub's thread can
     * work. On timeout it returns without failing.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (!done() && System.currentTimeMillis() < end) {
            idle(10)
            Thread.sleep(10)
        }
    }

    /** Starts a face verify whose face method has [configuration] and [signed]; returns its result holder and page. */
    private fun faceVerify(signed: String, configuration: JSONObject): Pair<Array<Int?>, CJPayFaceGuideActivity> {
        val method = VerifyBackendState.defaultMethod("face_1")
        method.getJSONObject("verify_url_params").put("is_signed", signed).put("configuration_params", configuration.toString())
        VerifyBackendState.verifyLists["f1"] = JSONArray().put(method)
        // The callback writes here; the slot stays null while no result is reported.
        val code = arrayOfNulls<Int>(1)
        CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)!!.startVerify(
            app, "f1", "tok", object : ICJPayDyVerifyService.IDyVerifyCallback {
                override fun onResult(code2: Int, msg: String, curVerifyProduct: String, extra: String?) {
                    code[0] = code2
                }
            })
        var intent = shadowOf(app).nextStartedActivity
        // The intent may appear only after the backend answers, so a null first read is retried
        // until one is recorded.
        waitFor { intent = intent ?: shadowOf(app).nextStartedActivity; intent != null }
        val page = Robolectric.buildActivity(CJPayFaceGuideActivity::class.java, intent!!).setup().get()
        idle()
        return code to page
    }

    @Test
    fun faceVerifyShowsGuideDialogThenFaceSdk() {
        val (code, page) = faceVerify("1", JSONObject().put("main_title_desc", "Face check"))
        assertTrue(page.panel is CJPayFaceGuideDialogPanel)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Face check", dialog.findViewById<TextView>(R.id.cj_pay_face_guide_dialog_title).text.toString())
        // Confirming the dialog starts the face check.
        dialog.findViewById<View>(R.id.cj_pay_face_guide_dialog_confirm).performClick()
        // the face SDK stand-in has no face plugin: the verify fails on face
        assertEquals(2, code[0])
        // The failed face check also finishes the guide page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun halfPanelNeedsAgreementBeforeFaceCheck() {
        val config = JSONObject().put("page_style", "half").put("agreement_desc", "Face agreement").put("agreement_url", "https://agree.example/")
            .put("signed_button_desc", "Start").put("unsigned_button_desc", "Agree and start")
        val (code, page) = faceVerify("0", config)
        assertTrue(page.panel is CJPayFaceGuideHalfPanel)
        assertEquals("Face agreement", page.findViewById<TextView>(R.id.cj_pay_face_guide_agree_text).text.toString())
        // an unsigned user's button (named so in the click event) takes the unsigned text
        assertEquals("Agree and start", page.panel!!.mBtnText)
        val ok = page.findViewById<View>(R.id.cj_pay_face_guide_ok_button)
        ok.performClick()
        // Before the agreement is accepted, the button starts nothing, so no result exists yet.
        assertNull(code[0])
        // Tapping the agreement text accepts it; the second button tap then runs the face check
        // and reports 2.
        page.findViewById<View>(R.id.cj_pay_face_guide_agree_text).performClick()
        ok.performClick()
        assertEquals(2, code[0])
    }

    @Test
    fun cancelAndCameraErrors() {
        val (code, page) = faceVerify("1", JSONObject().put("page_style", "half"))
        // The face SDK sends no camera view: the half panel falls back to the full type.
        EventManager.notify(CJPayFaceViewProcessEvent(null))
        assertTrue(page.faceCheckCallManager.isFullType)
        // Back on the guide page ends the verify with code 1.
        page.onBackPressed()
        assertEquals(1, code[0])

        // Unsigned with no page_style gives the dialog panel, and its cancel button also reports
        // 1.
        val (dialogCode, _) = faceVerify("0", JSONObject().put("agreement_desc", "A").put("agreement_url", "u"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cj_pay_face_guide_dialog_cancel).performClick()
        assertEquals(1, dialogCode[0])
    }
}

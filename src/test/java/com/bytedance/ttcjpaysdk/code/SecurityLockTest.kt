/*
 * Drives ttcjpay.securityLockSwitch through CJJSBDispatcher with set and get actions and LOCK or
 * BIO lock types. switch sends one call, answers the password dialog when a password is given,
 * lets the test act through afterCall, and waits for the answer's cj_data. Opening LOCK needs
 * VerifyBackendState.password, and BIO needs a fingerprint that authenticates. Turning BIO off
 * steps back to LOCK and turning LOCK off closes the lock, which the backend records in
 * CodeBackendState.lockTypes.
 */
package com.bytedance.ttcjpaysdk.code

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.android.ttcjpaysdk.base.h5.cjjsb.CJJSBDispatcher
import com.android.ttcjpaysdk.stub.backend.CodeBackendState
import com.android.ttcjpaysdk.stub.backend.VerifyBackendState
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowFingerprintManager
import java.util.concurrent.atomic.AtomicReference

/** ttcjpay.securityLockSwitch: open and close by the payment password, add the fingerprint. */
@RunWith(RobolectricTestRunner::class)
class SecurityLockTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = CodeTestSupport.start()
    }

    @After
    fun tearDown() = CodeTestSupport.stop()

    /** Sends the switch call, types [password] into the password dialog when given; the cj_data answer. */
    private fun switch(action: String, switch: String = "", lockType: String = "", password: String? = null, afterCall: () -> Unit = {}): JSONObject {
        val answer = AtomicReference<JSONObject?>()
        val params = JSONObject().put("action", action).put("switch", switch).put("lockType", lockType)
        CJJSBDispatcher.call(activity, "ttcjpay.securityLockSwitch", params, null, "") { answer.set(it) }
        // Draining the looper makes the password dialog show before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        if (password != null) {
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            // The first EditText found in the dialog gets the password, then the positive button
            // confirms it.
            findEditText(dialog.window!!.decorView)!!.setText(password)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // afterCall runs after the dialog step and before the wait, while the call is still
        // waiting on a prompt.
        afterCall()
        // await keeps pumping the looper until the callback fires, because the answer depends on
        // backend requests.
        return CodeTestSupport.await { answer.get() }.getJSONObject("data").getJSONObject("cj_data")
    }

    /**
     * Robolectric's shadow of the system FingerprintManager, used to set hardware, enrolled prints
     * and authentication.
     */
    private fun fingerprint(): ShadowFingerprintManager = Shadow.extract(activity.getSystemService(FingerprintManager::class.java))

    /**
     * Depth-first search that returns the first EditText under view, or null if there is none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun openByPasswordThenFingerprintThenClose() {
        val opened = switch("set", "on", "LOCK", VerifyBackendState.password)
        assertEquals("LOCK", opened.getJSONObject("data").getString("lockType"))

        val fingerprint = fingerprint()
        fingerprint.setIsHardwareDetected(true)
        fingerprint.setDefaultFingerprints(1)
        // Enabling BIO takes no password here. authenticationSucceeds, run in afterCall, completes
        // the prompt, and the answer reports bioType FINGERPRINT.
        val bio = switch("set", "on", "BIO") { fingerprint.authenticationSucceeds() }
        assertEquals("BIO", bio.getJSONObject("data").getString("lockType"))
        assertEquals("FINGERPRINT", bio.getJSONObject("data").getString("bioType"))

        // Turning BIO off leaves LOCK. Turning LOCK off then gives CLOSED, which matches what the
        // backend stored for the user.
        assertEquals("LOCK", switch("set", "off", "BIO", VerifyBackendState.password).getJSONObject("data").getString("lockType"))
        assertEquals("CLOSED", switch("set", "off", "LOCK", VerifyBackendState.password).getJSONObject("data").getString("lockType"))
        assertEquals("CLOSED", CodeBackendState.lockTypes[CodeTestSupport.UID])
    }

    @Test
    fun wrongPasswordAndUnusableFingerprint() {
        // The reversed password is wrong, so cj_data answers code 0 with msg wrong input, and a
        // get confirms the lock stayed CLOSED.
        val wrong = switch("set", "on", "LOCK", VerifyBackendState.password.reversed())
        assertEquals(0, wrong.getInt("code"))
        assertEquals("wrong input", wrong.getString("msg"))
        assertEquals("CLOSED", switch("get").getJSONObject("data").getString("lockType"))

        switch("set", "on", "LOCK", VerifyBackendState.password)
        // No fingerprint enrolled (104): answered as success with the lock unchanged.
        fingerprint().setIsHardwareDetected(true)
        // Hardware is present but no fingerprint is enrolled and no afterCall runs. The answer is
        // code 1 with lockType still LOCK.
        val bio = switch("set", "on", "BIO")
        assertEquals(1, bio.getInt("code"))
        assertEquals("LOCK", bio.getJSONObject("data").getString("lockType"))
    }
}

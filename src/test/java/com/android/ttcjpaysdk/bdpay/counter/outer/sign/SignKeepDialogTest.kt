/*
 * Opens the sign-only page straight from an intent carrying the token, app id and merchant id, and
 * lets the stub's answers arrive. It then presses back and works the keep dialog. Results are the
 * raw codes from the pay-result callback registered in setUp.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.content.Intent
import android.os.Looper
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.SignBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The keep (retain) dialog the sign-only page shows on back when the server sends retain texts. */
@RunWith(RobolectricTestRunner::class)
class SignKeepDialogTest {
    private val backend = CJPayBackendStub()
    private val results = mutableListOf<Int>()

    @Before
    fun setUp() {
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // The callback is registered before any page opens, so no code is missed.
        CJPayCallBackCenter.getInstance().setPayResultCallback { results.add(it) }
        // The signed set is cleared here because it is kept in SignBackendState, not in this test.
        SignBackendState.signed.clear()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Fifteen rounds of running the main looper and sleeping 60 ms, about 0.9 s in all, give the
     * stub's replies time to arrive and be handled.
     */
    private fun idle() {
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(60)
        }
    }

    private fun open(token: String, merchantId: String): CJPaySignOnlyActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPaySignOnlyActivity::class.java)
            .putExtra("pre_entrustweb_id", token).putExtra("app_id", "a1").putExtra("merchant_id", merchantId)
        val activity = Robolectric.buildActivity(CJPaySignOnlyActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    @Test
    fun backShowsTheServersKeepDialogOnceAndLeavingItEndsWith104() {
        // The test relies on the stub sending retain texts for this merchant id.
        val activity = open("keep-1", "retain_m1")
        activity.onBackPressed()
        // The dialog is up right after back, before any idling, and nothing has been reported yet.
        val dialog = ShadowDialog.getLatestDialog() as CJPayCommonDialog
        assertEquals("Stay for the agreement?", dialog.titleView.text.toString())
        assertEquals(emptyList<Int>(), results)
        // The left button leaves the page.
        dialog.leftButton.performClick()
        idle()
        assertEquals(listOf(104), results)
        assertTrue(activity.isFinishing)
    }
}

/*
 * Drives CJPaySignOnlyActivity under Robolectric against a local server started by
 * CJPayBackendStub, following the sign-only page from its opening query through confirm and the
 * complete page to the code the host's pay result callback gets. setUp points the SDK at that
 * server and registers an account service that reports uid u1 and answers login and switch-account
 * at once. It also clears SignBackendState and LynxPageStandIn.openPages, so one test's signed
 * tokens, password-less uids and opened pages never reach the next. Each test opens the page with
 * open(token), which drains the replies before returning, then taps through it and asserts the
 * recorded codes.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.content.Intent
import android.os.Looper
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.SignBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.api.account.CJHostLoginParams
import com.bytedance.caijing.sdk.infra.base.api.account.HostLoginResultCallback
import com.bytedance.caijing.sdk.infra.base.api.account.ICJPaySwitchAccountCallback
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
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
import org.robolectric.shadows.ShadowToast
import com.bytedance.lynx.stub.LynxPageStandIn

@RunWith(RobolectricTestRunner::class)
class SignOnlyPageTest {
    private val backend = CJPayBackendStub()
    /**
     * Result codes in the order they arrive: 0 on success, 102 for a confirm the backend refuses,
     * 104 for leaving by back.
     */
    private val results = mutableListOf<Int>()

    @Before
    fun setUp() {
        // start() returns the port the server listens on, so every request the SDK makes in this
        // test goes to 127.0.0.1.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        CJServiceManager.register(CJAccountService::class.java, object : CJAccountService {
            override fun hostShowLogin(activity: android.app.Activity, params: CJHostLoginParams, callback: HostLoginResultCallback) = callback.onResult(0, "")
            override fun showSwitchAccount(activity: android.app.Activity, callback: ICJPaySwitchAccountCallback) = callback.onSwitchAccountResult()
            override fun allUidList(): List<String> = listOf("u1")
        })
        // Setting a new callback replaces the last test's one; JUnit builds a fresh instance per
        // test, so results starts empty.
        CJPayCallBackCenter.getInstance().setPayResultCallback { results.add(it) }
        SignBackendState.signed.clear()
        SignBackendState.uidsWithoutPwd.clear()
        LynxPageStandIn.openPages.clear()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun idle() {
        // Replies arrive on other threads, so each round runs what is queued on the main looper
        // and then sleeps 60 ms; 15 rounds wait about 900 ms in all.
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(60)
        }
    }

    private fun open(token: String): CJPaySignOnlyActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPaySignOnlyActivity::class.java)
            .putExtra("pre_entrustweb_id", token).putExtra("app_id", "a1").putExtra("merchant_id", "m1")
        // setup() runs create, start and resume, so the page has already sent its query when
        // idle() starts draining.
        val activity = Robolectric.buildActivity(CJPaySignOnlyActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    @Test
    fun signFromTheEntryShowsTheCompletePageAndReportsSuccess() {
        val activity = open("tok-1")
        val wrapper = activity.wrapper!!
        assertEquals("Merchant m1", wrapper.merchantView.text.toString())
        assertEquals("Sign", wrapper.bottomButton.buttonText)

        // Confirm only shows the CJPaySignCompletePage dialog; the result code is delivered, and
        // the activity finished, when that dialog's own button is tapped.
        wrapper.bottomButton.performClick()
        idle()
        val page = ShadowDialog.getLatestDialog() as CJPaySignCompletePage
        assertEquals("SUCCESS", page.resultBean.sign_status)
        page.button.performClick()
        idle()
        assertEquals(listOf(0), results)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signQueryParamsCarryTheCallerAndTheSwitchableUids() {
        val plain = CJPayOuterBDPaySignRequester.buildSignQueryParams("{}", "m1", null, "{\"process_id\":\"p\"}", "a1", true)
        assertEquals("0", plain.getJSONObject("exts").getString("invoke_source"))
        assertFalse(plain.has("secure_request_params"))
        assertEquals("p", plain.getJSONObject("process_info").getString("process_id"))
        assertEquals("u1", plain.getJSONArray("switchable_uid_list").getString(0))

        val withCaller = CJPayOuterBDPaySignRequester.buildSignQueryParams("{}", "m1", "com.caller", null, "a1", false)
        assertEquals("1", withCaller.getJSONObject("exts").getString("invoke_source"))
        assertEquals("exts.package_name", withCaller.getJSONObject("secure_request_params").getJSONArray("fields").getString(0))
    }

    @Test
    fun aSecondConfirmOfTheSameTokenFailsWith102() {
        // An entry in signed makes the backend treat the token as already signed.
        SignBackendState.signed["tok-2"] = 0
        // The query of a signed token is an error: the page has nothing to show and ends with 104.
        val activity = open("tok-2")
        assertTrue(activity.wrapper!!.signInfoResponse == null)

        SignBackendState.signed.clear()
        val second = open("tok-3")
        val wrapper = second.wrapper!!
        // This entry is added after the page has loaded, so the query succeeded and only the
        // confirm meets the signed token: the page shows FAIL and the host gets 102.
        SignBackendState.signed["tok-3"] = 0
        wrapper.bottomButton.performClick()
        idle()
        val page = ShadowDialog.getLatestDialog() as CJPaySignCompletePage
        assertEquals("FAIL", page.resultBean.sign_status)
        page.button.performClick()
        idle()
        assertEquals(102, results.last())
    }

    @Test
    fun aUserWithoutPasswordSetsItFirstAndOnlyCode1GoesOn() {
        // With u1 listed as having no password, confirm first opens the set_pwd Lynx page instead
        // of signing.
        SignBackendState.uidsWithoutPwd.add("u1")
        val wrapper = open("tok-4").wrapper!!
        wrapper.bottomButton.performClick()
        assertEquals("sslocal://lynxview?surl=set_pwd", LynxPageStandIn.openPages.last().schema)
        // Any code but 1 only shows the failure toast.
        LynxPageStandIn.finishPage("{\"code\":2}")
        idle()
        assertEquals("Setting the password failed, please try again", ShadowToast.getTextOfLatestToast())
        // A failed password setup reports nothing to the host; the page stays open for another
        // try.
        assertTrue(results.isEmpty())

        // The second tap opens the password page again, and a code of 1 with a token lets the sign
        // go on to the complete page.
        wrapper.bottomButton.performClick()
        LynxPageStandIn.finishPage("{\"code\":1,\"token\":\"pwd-token\"}")
        idle()
        val page = ShadowDialog.getLatestDialog() as CJPaySignCompletePage
        assertEquals("SUCCESS", page.resultBean.sign_status)
    }

    @Test
    fun realNameAuthWithNoResultTextStillGoesOn() {
        var verified = false
        // A code of 0 with both texts null must still run the continuation passed as the first
        // argument.
        CJPaySignOnlyRealNameCallback({ verified = true }, open("tok-7").wrapper!!).onResult(0, null, null)
        assertTrue(verified)
    }

    @Test
    fun backWithoutRetainLeavesWith104() {
        val activity = open("tok-5")
        activity.onBackPressed()
        assertEquals(listOf(104), results)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theMerchantsVoucherCardOpensTheVoucherPanel() {
        // merchantVouchers is keyed by merchant id, so m1 matches the merchant_id extra that
        // open() sets; the finally clears it because setUp does not.
        SignBackendState.merchantVouchers["m1"] = org.json.JSONObject().put("voucherWorth", "5").put("voucherLabel", "Sign bonus")
            .put("voucherDesc", "5 off the first deduction").put("voucherBgType", "solid_line_voucher_bg")
        try {
            val wrapper = open("tok-6").wrapper!!
            assertEquals(android.view.View.VISIBLE, wrapper.voucherCard.visibility)
            assertEquals("5", wrapper.voucherCard.worthText?.text.toString())
            wrapper.voucherCard.performClick()
            val panel = ShadowDialog.getLatestDialog() as CJPayVoucherPanel
            assertTrue(panel.isShowing)
            panel.confirmButton.performClick()
            assertFalse(panel.isShowing)
        } finally {
            SignBackendState.merchantVouchers.clear()
        }
    }
}

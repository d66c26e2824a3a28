/*
 * Checks the std sign templates that CJPaySignOnlyActivity builds: which wrapper a token leads to,
 * how confirm, result polling and the complete page reach the host's pay result callback, and the
 * asset, voucher and Lynx voucher parts of the page. setUp matches the sign-only test: a local
 * backend on serverUrl, an account service with uid u1, results collecting codes, and cleared
 * SignBackendState. open(key, token) picks the template by the extra's name and the token:
 * payscore_apply_token gives the credit wrapper, while pre_entrustweb_id gives the sign-only or AP
 * wrapper. sign() taps the page's confirm and returns the latest complete dialog; finishOn() taps
 * that dialog and checks the activity finishes.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.ui.component.CJLoading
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
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.CJAPSignStdWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.CJCreditSignStdWrapper
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.CJSignOnlyStdWrapper
import java.time.Duration
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayHostService
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd.AbsCJSignStdPageUI

@RunWith(RobolectricTestRunner::class)
class SignStdPageTest {
    private val backend = CJPayBackendStub()
    private val results = mutableListOf<Int>()

    @Before
    fun setUp() {
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        CJServiceManager.register(CJAccountService::class.java, object : CJAccountService {
            override fun hostShowLogin(activity: android.app.Activity, params: CJHostLoginParams, callback: HostLoginResultCallback) = callback.onResult(0, "")
            override fun showSwitchAccount(activity: android.app.Activity, callback: ICJPaySwitchAccountCallback) = callback.onSwitchAccountResult()
            override fun allUidList(): List<String> = listOf("u1")
        })
        CJPayCallBackCenter.getInstance().setPayResultCallback { results.add(it) }
        SignBackendState.signed.clear()
        SignBackendState.uidsWithoutPwd.clear()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Each round also moves the looper clock 100 ms ahead with idleFor, so delayed messages become
     * due. With the default 15 rounds the scheduler advances 1.5 s.
     */
    private fun idle(times: Int = 15) {
        repeat(times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(60)
        }
    }

    private fun open(key: String, token: String): CJPaySignOnlyActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPaySignOnlyActivity::class.java)
            .putExtra(key, token).putExtra("app_id", "a1").putExtra("merchant_id", "m1")
        val activity = Robolectric.buildActivity(CJPaySignOnlyActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Signs on the std page the token opens; returns the result page. */
    private fun sign(activity: CJPaySignOnlyActivity, times: Int = 15): CJPaySignCompletePage {
        // The std page is the first child of signManager's rootView; the test expects the merchant
        // title as its first child and the confirm button as its last.
        val page = activity.signManager!!.rootView.getChildAt(0) as ViewGroup
        assertEquals("Merchant m1", (page.getChildAt(0) as TextView).text.toString())
        (page.getChildAt(page.childCount - 1) as Button).performClick()
        idle(times)
        return ShadowDialog.getLatestDialog() as CJPaySignCompletePage
    }

    private fun finishOn(complete: CJPaySignCompletePage, activity: CJPaySignOnlyActivity) {
        complete.button.performClick()
        // Only two rounds are drained, since closing the page comes after the result is already
        // shown.
        idle(2)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signOnlyStdTemplateSignsAndReportsSuccess() {
        val activity = open("pre_entrustweb_id", "std-1")
        assertTrue(activity.signManager!!.wrapper is CJSignOnlyStdWrapper)
        val complete = sign(activity)
        assertEquals("SUCCESS", complete.resultBean.sign_status)
        finishOn(complete, activity)
        assertEquals(listOf(0), results)
    }

    @Test
    fun apSignPollsTheResultAfterProcessingUntilSuccess() {
        // A pre_entrustweb_id token starting with ap leads to CJAPSignStdWrapper, as the next
        // assert checks.
        val activity = open("pre_entrustweb_id", "ap-proc2-success")
        assertTrue(activity.signManager!!.wrapper is CJAPSignStdWrapper)
        // 25 rounds give 2.5 s of looper time, so the result polls that follow the confirm have
        // time to run.
        val complete = sign(activity, 25)
        assertEquals("SUCCESS", complete.resultBean.sign_status)
        // The poll's loading closes under the result page.
        assertFalse(CJLoading.getInstance().isShowing())
        // The backend counted three calls for this token by the time SUCCESS was shown.
        assertEquals(3, SignBackendState.signed["ap-proc2-success"])
        finishOn(complete, activity)
        assertEquals(listOf(0), results)
    }

    @Test
    fun apPollThatEndsInFailOrRunsOutShowsTheLastStatus() {
        // query_times is 3: FAIL on the 2nd poll is shown once the polls run out; 9 PROCESSING polls never end.
        for ((token, status, code) in listOf(Triple("ap-proc1-fail", "FAIL", 102), Triple("ap-proc9-success", "PROCESSING", 101))) {
            results.clear()
            val activity = open("pre_entrustweb_id", token)
            val complete = sign(activity, 25)
            assertEquals(status, complete.resultBean.sign_status)
            // The count is 3 in both cases, even when FAIL comes earlier, as the comment above
            // notes.
            assertEquals(3, SignBackendState.signed[token])
            finishOn(complete, activity)
            assertEquals(listOf(code), results)
        }
    }

    @Test
    fun creditSignPageConfirmsWithThePayScoreToken() {
        // The same activity opened with payscore_apply_token instead of pre_entrustweb_id builds
        // CJCreditSignStdWrapper.
        val activity = open("payscore_apply_token", "credit-1")
        assertTrue(activity.signManager!!.wrapper is CJCreditSignStdWrapper)
        val complete = sign(activity)
        assertEquals("SUCCESS", complete.resultBean.sign_status)
        finishOn(complete, activity)
        assertEquals(listOf(0), results)
    }

    @Test
    fun theAssetRowOpensTheDeductOrderPanelTheVoucherCardShowsAndBackLeavesWith104() {
        // Unlike the sign-only test there is no voucherBgType; the card still shows the worth of
        // 5.
        SignBackendState.merchantVouchers["m1"] = org.json.JSONObject().put("voucherWorth", "5").put("voucherLabel", "Sign bonus")
            .put("voucherDesc", "5 off the first deduction")
        try {
            val activity = open("pre_entrustweb_id", "ap-2")
            // pageUI is read straight off CJAPSignStdWrapper; the credit test below needs
            // reflection for the same field.
            val pageUI = (activity.signManager!!.wrapper as CJAPSignStdWrapper).pageUI!!
            assertEquals(android.view.View.VISIBLE, pageUI.voucherDetailLayout.visibility)
            assertEquals("5", pageUI.voucherCard.worthText?.text.toString())
            assertEquals("Bank card", pageUI.assetView.text.toString())
            pageUI.assetView.performClick()
            val panel = pageUI.deductOrderPanel!!
            assertTrue(panel.isShowing)
            // The backend names the single asset after the uid, card_u1, so it follows the u1
            // reported by the account service.
            assertEquals("card_u1", panel.uiBean.asset_infos.single().asset_meta_info.asset_id)
            // Tapping the asset's row chooses it on the page and closes the panel.
            panel.llContainer!!.getChildAt(0).performClick()
            assertFalse(panel.isShowing)
            // Picking an asset moves the page into the change-method scene and stores the asset in
            // pageState.
            assertEquals(com.android.ttcjpaysdk.bdpay.counter.outer.sign.AbsCJSignWrapper.SignPageScene.SCENE_CHANGE_METHOD, pageUI.scene)
            assertEquals("card_u1", pageUI.pageState.selectedAsset?.asset_meta_info?.asset_id)
            // Back without a retain leaves the page with 104.
            activity.onBackPressed()
            assertEquals(listOf(104), results)
            assertTrue(activity.isFinishing)
        } finally {
            SignBackendState.merchantVouchers.clear()
        }
    }

    @Test
    fun creditPageShowsTheLynxVoucherCardThatSizesItselfAndOpensTheVoucherPanel() {
        SignBackendState.merchantVouchers["m1"] = org.json.JSONObject().put("voucherWorth", "5").put("voucherDesc", "5 off")
            .put("lynx_schema", "sslocal://lynx/voucher")
        // This setting at 1 and a host service whose isLivePluginAvailable returns true are both
        // set before opening, so the credit page builds the Lynx voucher card; the finally resets
        // both so later tests see neither.
        CJPaySettingsManager.getInstance().updateSettings(org.json.JSONObject().put("cjpay_unified_marketing_confirm", "1"))
        CJPayServiceManager.getInstance().registerIService(ICJPayHostService::class.java, object : ICJPayHostService {
            override fun isLivePluginAvailable() = true
        })
        try {
            val wrapper = open("payscore_apply_token", "credit-2").signManager!!.wrapper!!
            // pageUI is a declared field of CJCreditSignStdWrapper and is read by reflection with
            // access forced on.
            val pageUI = CJCreditSignStdWrapper::class.java.getDeclaredField("pageUI").apply { isAccessible = true }
                .get(wrapper) as AbsCJSignStdPageUI<*, *>
            val card = pageUI.lynxComponent!!
            assertEquals("sslocal://lynx/voucher", card.getCJLynxView().schema)
            // The card's view is expected inside voucherContainerAboveAgreement, the container
            // above the agreement.
            assertEquals(pageUI.voucherContainerAboveAgreement, card.getCJLynxView().parent)
            // The card sets its own height in dp from the height string of this event: 120 gives
            // dp(120).
            card.onCardEvent("cjpay_lynxcard_common_event", mapOf("cjpay_event_name" to "cj_set_component_height", "height" to "120"))
            assertEquals(dp(120), card.getCJLynxView().layoutParams.height)
            // A decimal height is cut to whole dp; one that is no number gives 0.
            card.onCardEvent("cjpay_lynxcard_common_event", mapOf("cjpay_event_name" to "cj_set_component_height", "height" to "88.5"))
            assertEquals(dp(88), card.getCJLynxView().layoutParams.height)
            card.onCardEvent("cjpay_lynxcard_common_event", mapOf("cjpay_event_name" to "cj_set_component_height", "height" to "auto"))
            assertEquals(0, card.getCJLynxView().layoutParams.height)
            // cjpay_go_to_promotion is expected to show CJPayVoucherPanel as the latest dialog.
            card.onCardEvent("cjpay_lynxcard_common_event", mapOf("cjpay_event_name" to "cjpay_go_to_promotion"))
            assertTrue(ShadowDialog.getLatestDialog() is CJPayVoucherPanel)
        } finally {
            SignBackendState.merchantVouchers.clear()
            CJPaySettingsManager.getInstance().updateSettings(org.json.JSONObject())
            CJPayServiceManager.getInstance().registerIService(ICJPayHostService::class.java, null)
        }
    }
}

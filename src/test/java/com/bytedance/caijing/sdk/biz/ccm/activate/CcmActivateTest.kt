/*
 * Exercises the activation flow of the ride-code page. The page is reached either through the
 * ccm_activate extra or through the home page's activate card. The test then awaits the
 * CcmActivateFragment tagged "ccm_activate" and drives its agreement box and activate button. Each
 * test picks its case by the traffic id it opens with. Outcomes are checked through logged request
 * codes, dialogs, started activities, reporter events and CcmActivateBackendState.opened.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import android.os.Looper
import android.view.View
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.h5.CJPayH5Activity
import com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog
import com.android.ttcjpaysdk.stub.backend.CcmActivateBackendState
import com.android.ttcjpaysdk.stub.backend.CcmBackendState
import com.android.ttcjpaysdk.verify.view.CJPayDyVerifyActivity
import com.bytedance.caijing.sdk.biz.ccm.CcmActivity
import com.bytedance.caijing.sdk.biz.ccm.CcmTestSupport
import com.bytedance.caijing.sdk.biz.ccm.activate.view.AgreementConfirmDialog
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.ActivateServiceCardView
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.MainCardView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.event.CJReporterOnEventListener
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CcmActivateTest {
    private val support = CcmTestSupport()

    @Before
    fun setUp() {
        // The activation state is reset here; CcmBackendState is reset inside support.start().
        CcmActivateBackendState.reset()
        support.start()
    }

    @After
    fun tearDown() = support.stop()

    /**
     * The fragment is returned only once its view exists, since callers touch its views straight
     * away.
     */
    private fun page(activity: CcmActivity) = support.await {
        (activity.supportFragmentManager.findFragmentByTag("ccm_activate") as? CcmActivateFragment)?.takeIf { it.view != null }
    }

    /** The activation page opened by the host's extras, once its page info is shown. */
    private fun openPage(trafficId: String): Pair<CcmActivity, CcmActivateFragment> {
        val activity = support.open("ccm_activate" to "true", "traffic_id" to trafficId, "source" to "wallet", "city_code" to "110000")
        // Also waits until openPageInfo is non-null, so the page info has been answered. The
        // fragment itself is what is returned.
        return activity to page(activity).also { p -> support.await<Any> { p.openPageInfo } }
    }

    /**
     * Matches against the "<code> <path>" log. A prefix of just the code and a trailing space
     * matches any path under that code.
     */
    private fun requests(prefix: String) = CcmBackendState.requests.count { it.startsWith(prefix) }

    @Test
    fun extrasOpenTheActivationPageWithItsPageInfo() {
        val (_, page) = openPage("bj_bus")
        assertEquals("北京公交", page.trafficNameTxt.text.toString())
        assertEquals(View.VISIBLE, page.kingkongThreeGroup.visibility)
        assertEquals("Discounts", page.kingkongThreeThreeView.nameView.text.toString())
        assertEquals("[Ride first:ride_first,Fast entry:fast_entry,Discounts:discount]", page.functionInfo)
        // Exactly one page-info request is made when the page loads successfully.
        assertEquals(1, requests("13002 /ccm/v1/toc/page/QueryPageInfo"))
    }

    @Test
    fun activateCardOpensTheCardAndTheHomePageShowsIt() {
        val activity = support.open("source" to "wallet", "city_code" to "110000", "traffic_id" to "bj_bus")
        (support.awaitCard(activity) as ActivateServiceCardView).activateButton.performClick()
        val page = page(activity).also { p -> support.await<Any> { p.openPageInfo } }
        // Ticking the box directly skips the confirm dialog that an unchecked box brings up, as
        // the next test shows.
        page.agreementCheckBox.isChecked = true
        page.activateBtn.performClick()
        // lastOrNull with the type check returns null until a MainCardView appears, which keeps
        // the await going.
        assertTrue(support.await { support.cards(activity.window.decorView).lastOrNull { it is MainCardView } } is MainCardView)
        assertEquals(1, requests("12001 /ccm/v1/toc/user/OpenNewCard"))
        // The new card's cert is created ahead.
        support.await { CcmBackendState.requests.firstOrNull { it.startsWith("14012 ") } }
    }

    @Test
    fun uncheckedAgreementAsksFirstThenOpens() {
        val (_, page) = openPage("bj_bus")
        // With the box unchecked, the click only shows the confirm dialog and sends no 12001
        // request. Agreeing ticks the box and continues to that request.
        page.activateBtn.performClick()
        val dialog = support.await { ShadowDialog.getLatestDialog() as? AgreementConfirmDialog }
        assertEquals(0, requests("12001 "))
        dialog.agreeButton.performClick()
        assertTrue(page.agreementCheckBox.isChecked)
        support.await { CcmBackendState.requests.firstOrNull { it.startsWith("12001 ") } }
    }

    @Test
    fun ruleAndRiskAnswersShowTheirDialog() {
        // Each row opens a new page and expects the dialog's title and content, joined by a space,
        // to contain the given text.
        for ((id, text) in listOf("cid_bj_bus" to "110***********1234", "phone_bj_bus" to "138****0000", "risk_bj_bus" to "cannot be opened")) {
            val (_, page) = openPage(id)
            page.agreementCheckBox.isChecked = true
            page.activateBtn.performClick()
            // The isShowing check keeps a dismissed dialog from an earlier row from being taken as
            // this row's dialog.
            val dialog = support.await { (ShadowDialog.getLatestDialog() as? CJPayCommonDialog)?.takeIf { it.isShowing } }
            assertTrue(id, "${dialog.titleView.text} ${dialog.contentView.text}".contains(text))
            dialog.singleButton.performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun failedPageInfoIsAskedAgainOnceThenShowsTheErrorView() {
        // No city_code extra is given here. The page info fails, and two requests are logged
        // before the error view shows. The retry button then makes a third request.
        val activity = support.open("ccm_activate" to "true", "traffic_id" to "fail_bj_bus", "source" to "wallet")
        val page = page(activity)
        support.await { page.errorView.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(2, requests("13002 "))
        page.errorView.retryButton.performClick()
        support.await { requests("13002 ").takeIf { it == 3 } }
    }

    @Test
    fun openedTrafficGoesToTheHomePage() {
        // For this traffic, the activate extra ends on the home page's main card, and no fragment
        // tagged "ccm_activate" remains.
        val activity = support.open("ccm_activate" to "true", "traffic_id" to "bj_metro", "source" to "wallet", "city_code" to "110000")
        assertTrue(support.awaitCard(activity, 1) is MainCardView)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("ccm_activate"))
    }

    @Test
    fun verifyPasswordFlowOpensWithTheVerifyToken() {
        val (activity, page) = openPage("verifypwd_bj_bus")
        page.agreementCheckBox.isChecked = true
        page.activateBtn.performClick()
        // The verify activity's start is only recorded, so it is built from the intent below.
        val intent = support.await { shadowOf(support.app).nextStartedActivity }
        val verify = Robolectric.buildActivity(CJPayDyVerifyActivity::class.java, intent).setup().get()
        // Each digit key is found by its tag inside the keyboard view, and the six presses are
        // made in order.
        val keyboard = verify.findViewById<View>(R.id.cj_pay_dy_verify_keyboard)
        "135790".forEach { keyboard.findViewWithTag<View>(it.toString()).performClick() }
        // Once a 12004 request is logged, the status view must reach "success" and the backend
        // must list the traffic as opened.
        support.await { CcmBackendState.requests.firstOrNull { it.startsWith("12004 ") } }
        assertTrue(support.await { page.activateStatusView?.activateItem?.takeIf { it.status == "success" } } != null)
        assertTrue(CcmActivateBackendState.opened.contains("verifypwd_bj_bus"))
        // The success state stays up for its delay, then the home page shows the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertTrue(support.await { support.cards(activity.window.decorView).lastOrNull { it is MainCardView } } is MainCardView)
    }

    /** Opens [trafficId]'s card, confirms the guided flow's dialog (if any) and gives the hybrid page it opens. */
    private fun guidedHybridPage(trafficId: String): Pair<CcmActivateFragment, ActivityController<CJPayH5Activity>> {
        val (_, page) = openPage(trafficId)
        page.agreementCheckBox.isChecked = true
        page.activateBtn.performClick()
        // On each pass the test first looks for a started activity. If there is none and a common
        // dialog with a visible right button is showing, it clicks that button and yields null so
        // the loop goes on. Flows without a dialog go straight to the started activity.
        val intent = support.await {
            shadowOf(support.app).nextStartedActivity ?: (ShadowDialog.getLatestDialog() as? CJPayCommonDialog)
                ?.takeIf { it.isShowing && it.rightButton.visibility == View.VISIBLE }?.let { it.rightButton.performClick(); null }
        }
        assertEquals(CJPayH5Activity::class.java.name, intent.component?.className)
        // The controller is returned rather than the activity, so tests act on the live instance
        // that setup() resumed.
        return page to Robolectric.buildActivity(CJPayH5Activity::class.java, intent).setup()
    }

    @Test
    fun authGuidedFlowContinuesToSuccessAfterTheHybridPageReportsItsResult() {
        val (page, hybrid) = guidedHybridPage("authpwd_bj_bus")
        // Nothing is sent under 12002 before the hybrid page reports its result.
        assertEquals(0, requests("12002 "))
        // A result with code 1 finishes the hybrid page and lets the flow send the 12002 open
        // request.
        hybrid.get().closeWithResult("""{"code":1}""")
        assertTrue(hybrid.get().isFinishing)
        support.await { CcmBackendState.requests.firstOrNull { it.startsWith("12002 /ccm/v1/toc/user/OpenNewCard") } }
        assertTrue(support.await { page.activateStatusView?.activateItem?.takeIf { it.status == "success" } } != null)
        assertTrue(CcmActivateBackendState.opened.contains("authpwd_bj_bus"))
    }

    @Test
    fun hybridPageWithoutSuccessStopsTheFlowWithItsMessage() {
        // The listener may be called off the test thread, so a copy-on-write list keeps the reads
        // below from seeing a half-updated list.
        val checks = CopyOnWriteArrayList<Map<String, Any?>>()
        val listener = object : CJReporterOnEventListener {
            override fun onSubmitEvent(cjContext: CJContext, eventName: String, evtParams: Map<String, Any?>, eventTime: Long) {
                if (eventName == "C_ridecode_open_check_result") checks.add(evtParams)
            }
        }
        // The listener is removed in finally, so a failing row does not leave it on the global
        // reporter for later tests.
        CJReporter.addOnEventListener(listener)
        try {
            // page left by back (no result), a failed page, a bind + set password page whose pay was cancelled
            for ((id, result, message) in listOf(
                Triple("authpwd_bj_bus", null, "callback msg null"),
                Triple("livepwd_bj_bus", """{"code":0}""", "set pwd fail, msgCode: 0"),
                Triple("bindpwd_bj_bus", """{"code":1,"is_cancel_pay":true}""", "bind+setPwd fail, msgCode: 1, cancelPay: true"),
            )) {
                val (page, hybrid) = guidedHybridPage(id)
                @Suppress("DEPRECATION")
                if (result == null) hybrid.get().onBackPressed() else hybrid.get().closeWithResult(result)
                // The match is on this row's traffic id and is_success "0", since checks keeps the
                // events of every row.
                val check = support.await { checks.firstOrNull { it["traffic_id"] == id && it["is_success"] == "0" } }
                assertEquals(id, message, check["error_msg"])
                // A failed flow never creates the status view.
                assertEquals(id, null, page.activateStatusView)
                assertFalse(id, CcmActivateBackendState.opened.contains(id))
            }
            // Across all three rows, no request under 12002, 12003 or 12006 was sent.
            assertEquals(0, requests("12002 ") + requests("12003 ") + requests("12006 "))
        } finally {
            CJReporter.removeOnEventListener(listener)
        }
    }

    @Test
    fun backShowsTheRetainDialogOnce() {
        val (activity, _) = openPage("bj_bus")
        // The first back press shows the retain dialog and sets keepDialogShown instead of
        // finishing. Once that dialog is dismissed, a second back press finishes the activity.
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.ccm.keepDialogShown)
        assertFalse(activity.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

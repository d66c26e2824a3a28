/*
 * Tests the token-based outer pay counter end to end against the backend stub, and two of its
 * helpers on their own. open() calls CJPayOuterPayApi.pay with the application context, takes the
 * intent the SDK started from the application's shadow and builds that activity with Robolectric.
 * The counter page therefore runs as it would after a real launch, and its CJDyPayResult answers
 * land in results. Orders are stored in BdpayBackendState under their token and the balance is
 * reset in setUp, so each test adds the orders it pays. The last two tests call the loading
 * processor and the span builder directly, without the stub.
 */
package com.android.ttcjpaysdk.bdpay.counter

import com.android.ttcjpaysdk.bdpay.idleUntil
import android.app.Activity
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.android.ttcjpaysdk.base.ui.CJPayCenterAlignImageSpan
import com.android.ttcjpaysdk.base.ui.data.CJPayUIComponent
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJOuterUIUtils
import android.view.View
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.CJOuterPayBean
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.CJBdCounterLoadingHelper.LoadingType
import com.android.ttcjpaysdk.bdpay.counter.outer.CJPayOuterPayApi
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.bdpay.counter.outer.confirm.CJOuterCounterProcessor
import com.android.ttcjpaysdk.stub.backend.BdpayBackendState
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.json.JSONObject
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

@RunWith(RobolectricTestRunner::class)
class OuterCounterTest {
    private val backend = CJPayBackendStub()
    private val results = mutableListOf<CJDyPayResult>()

    @Before
    fun setUp() {
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // Amounts are in hundredths: 100_00 is 100.00, and a trade_amount of 1250 shows as 12.50.
        BdpayBackendState.balance = 100_00
    }

    @After
    fun tearDown() = backend.stop()

    private fun open(token: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        CJPayOuterPayApi.pay(app, token, CJPayHostInfo().apply { merchantId = "m1"; appId = "a1" }) { results.add(it) }
        val intent = shadowOf(app).nextStartedActivity
        // The class comes from the intent's component and the intent is passed on, so the page
        // gets the extras pay() put on it.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
    }

    /**
     * Collects the text of every TextView in the tree depth-first, in layout order and with
     * buttons included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun tokenOpensCounterAndPaysWithBalance() {
        BdpayBackendState.orders["tk1"] = JSONObject().put("trade_name", "Coffee").put("trade_amount", 1250).put("merchant_name", "Cafe")
        val activity = open("tk1")
        // Waits until the order's data has come back and been rendered.
        idleUntil { texts(activity.window.decorView).contains("Coffee") }
        assertTrue(texts(activity.window.decorView).containsAll(listOf("Coffee", "12.50")))
        confirmButton(activity.window.decorView).performClick()
        idleUntil { results.isNotEmpty() }
        assertEquals(0, results.single().code)
        // 10000 - 1250 leaves 8750 in the stub.
        assertEquals(100_00L - 1250, BdpayBackendState.balance)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun serverErrorsEndThePay() {
        // Unknown token: the server's message, then 104.
        val activity = open("nope")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { results.isNotEmpty() }
        assertEquals(104, results.single().code)
        // The message is passed through from the server unchanged.
        assertEquals("order not found or expired", results.single().msg)
        assertTrue(activity.isFinishing)

        // A balance spent before the pay: 102 with the server's message.
        results.clear()
        BdpayBackendState.orders["tk2"] = JSONObject().put("trade_name", "TV").put("trade_amount", 50_00)
        val second = open("tk2")
        idleUntil { texts(second.window.decorView).contains("TV") }
        // The balance is emptied after the page has rendered, so only the pay request fails and
        // the page load does not.
        BdpayBackendState.balance = 0
        confirmButton(second.window.decorView).performClick()
        idleUntil { results.isNotEmpty() }
        assertEquals(102, results.single().code)
        assertEquals("balance not enough", results.single().msg)
    }

    @Test
    fun noAnswerOffersQuitAndUpgradeCodeShowsDialog() {
        // Nothing answers on port 1, so the order request fails and the no-answer dialog appears.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:1"
        open("tk3")
        // The dialog's negative button quits, which ends the pay with 104.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil { results.isNotEmpty() }
        assertEquals(104, results.single().code)

        // backend.port points the SDK back at the running stub.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.port}"
        // The order asks for min_sdk_version 99.0, and the dialog below must show the upgrade
        // message.
        BdpayBackendState.orders["tk4"] = JSONObject().put("trade_name", "New").put("trade_amount", 1).put("min_sdk_version", "99.0")
        open("tk4")
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true && ShadowDialog.getLatestDialog() !== null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("please upgrade the app to pay this order", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun callerLoadingModes() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val codes = mutableListOf<Int>()
        CJPayCallBackCenter.getInstance().setPayResultCallback { codes.add(it) }
        // Builds a processor directly, with a fresh container and no-op callbacks, so only the
        // loading state is tested.
        fun processor(bean: CJOuterPayBean?) = CJOuterCounterProcessor(activity, bean, FrameLayout(activity), { _, _ -> }, {})
        // With use_outer_loading=1, showLoading(true) picks BIZ_LOADING, and hiding it sends 110
        // to the pay-result callback and goes back to NONE. showLoading(false) still picks DIALOG.
        val outerLoading = CJOuterPayBean().apply { putExtraParam("use_outer_loading", "1") }
        processor(outerLoading).apply {
            showLoading(true)
            assertEquals(LoadingType.BIZ_LOADING, loadingHelper!!.loadingType)
            hideLoading(null, true)
            assertEquals(listOf(110), codes)
            assertEquals(LoadingType.NONE, loadingHelper!!.loadingType)
            showLoading(false)
            assertEquals(LoadingType.DIALOG, loadingHelper!!.loadingType)
        }
        processor(CJOuterPayBean().apply { putExtraParam("hide_page_loading", "1") }).apply {
            showLoading(true)
            assertEquals(LoadingType.NO_SHOW, loadingHelper!!.loadingType)
        }
        // With no bean, the full-screen loading layout is used, shown and then hidden.
        processor(null).apply {
            showLoading(true)
            assertEquals(LoadingType.FULLSCREEN, loadingHelper!!.loadingType)
            assertEquals(View.VISIBLE, loadingHelper!!.useFullScreenLoadingView()!!.loadingLayout.visibility)
            hideLoading(false, true)
            assertEquals(View.GONE, loadingHelper!!.useFullScreenLoadingView()!!.loadingLayout.visibility)
        }
    }

    @Test
    fun textImageSpansColourOnlyTheirTextAndPlaceImages() {
        val view = TextView(RuntimeEnvironment.getApplication())
        fun part(type: String, text: String = "", color: String = "") =
            CJPayUIComponent().apply { this.type = type; this.text = text; this.color = color }
        // The parts are "ab" in red, an icon, then "c" with the colour "bad". The three numbers go
        // to the image span, whose size below is 12 plus 3 on each side.
        CJOuterUIUtils.applyTextImageSpans(view, arrayListOf(part("text", "ab", "#FF0000"), part("icon"), part("text", "c", "bad")), 12, 12, 3)
        val text = view.text as Spanned
        // The text is three characters, "ab" and "c", plus one placeholder character for the icon.
        assertEquals(3 + 1, text.length)
        // Only "ab" gets a colour span; "bad" yields none, so "c" is left without one.
        val colour = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 2, text.getSpanStart(colour) to text.getSpanEnd(colour))
        val image = text.getSpans(0, text.length, CJPayCenterAlignImageSpan::class.java).single()
        // The image sits at index 2, between "ab" and "c", which is why the size check uses the
        // range 2 to 3.
        assertEquals(2, text.getSpanStart(image))
        // Not the first character: a margin on both sides.
        assertEquals(3 + 12 + 3, image.getSize(view.paint, text, 2, 3, null))
    }

    /**
     * Finds the first LoadingButton depth-first. A leaf that is not one throws, runCatching turns
     * that into null, and firstNotNullOf throws NoSuchElementException when no child holds one.
     */
    private fun confirmButton(view: View): View = when (view) {
        is LoadingButton -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { confirmButton(view.getChildAt(it)) }.getOrNull() }
        else -> throw NoSuchElementException()
    }
}

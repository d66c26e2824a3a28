/*
 * Tests the outer counter's full-screen home page against the local backend stub, whose shared
 * BdpayBackendState holds the balance and the orders keyed by token. open() stores an order, calls
 * CJPayOuterPayApi.pay, builds the activity from the intent it started, and waits until the
 * wrapper exists and the method list has rows. Results from the pay callback collect in results.
 * Rows are found by walking the view tree to the first RecyclerView and keying each row by its
 * first non-empty TextView, so tests address rows by their visible titles. The price-rule and
 * fold-row tests call CJPayOuterPriceUtils and the method adapter directly.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer

import com.android.ttcjpaysdk.bdpay.idleUntil
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.dialog.LynxDialogEvent
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult
import com.android.ttcjpaysdk.bdpay.counter.outer.confirm.CJPayOuterCounterActivity
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.AbsOHomoPageMethodAdapter
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.OHomePageMethodFoldBean
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.OHomoPageMethodAdapter
import com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra.CJPayOFullScreenWrapperUltra
import com.android.ttcjpaysdk.bdpay.counter.outer.utils.CJPayOuterPriceUtils
import com.android.ttcjpaysdk.stub.backend.BdpayBackendState
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.thirdparty.data.CJPayAddiParams
import com.android.ttcjpaysdk.thirdparty.data.CJPayPaymentMethodInfo
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The outer counter's full-screen home page: method list, price rules, pay, back and retain. */
@RunWith(RobolectricTestRunner::class)
class OuterCounterHomePageTest {
    private val backend = CJPayBackendStub()
    private val results = mutableListOf<CJDyPayResult>()

    @Before
    fun setUp() {
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // The balance is in cents: 100_00 is ￥100.00, the amount shown in the Balance row.
        BdpayBackendState.balance = 100_00
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * The order is stored under the token before pay is called, so the stub can answer for that
     * token.
     */
    private fun open(token: String, order: JSONObject): CJPayOuterCounterActivity {
        BdpayBackendState.orders[token] = order
        val app = RuntimeEnvironment.getApplication()
        CJPayOuterPayApi.pay(app, token, CJPayHostInfo().apply { merchantId = "m1"; appId = "a1" }) { results.add(it) }
        // Robolectric only records the intent that pay started, so the counter activity is built
        // from it by hand.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(CJPayOuterCounterActivity::class.java, intent).setup().get()
        // Waits for both the wrapper and at least one row, because the list fills asynchronously.
        idleUntil { activity.wrapper != null && rows(activity).isNotEmpty() }
        return activity
    }

    /**
     * Depth-first search. A matching view is returned without looking inside it, so matches nested
     * in a match are not listed.
     */
    private fun <T : View> find(view: View, cls: Class<T>): List<T> = when {
        cls.isInstance(view) -> listOf(cls.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), cls) }
        else -> emptyList()
    }

    /** The method rows' titles, with the row views. */
    private fun rows(activity: Activity): Map<String, View> {
        // Only the first RecyclerView in the tree is read. An empty map means no list is found
        // yet, which is what open() keeps waiting on.
        val list = find(activity.window.decorView, androidx.recyclerview.widget.RecyclerView::class.java).firstOrNull() ?: return emptyMap()
        // associateBy keeps the last row for a repeated title, and a row with no text is keyed by
        // an empty string.
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { row ->
            find(row, TextView::class.java).firstOrNull { it.text.isNotEmpty() }?.text?.toString().orEmpty()
        }
    }

    private fun amount(activity: Activity) = activity.findViewById<TextView>(com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra.R.id.cj_pay_total_value).text.toString()

    /**
     * trade_amount is in cents, so 1250 is shown as 12.50. The voucher key is added only when one
     * is given.
     */
    private fun order(voucher: JSONObject? = null) = JSONObject().put("trade_name", "Coffee").put("trade_amount", 1250)
        .put("merchant_name", "Cafe").apply { voucher?.let { put("voucher", it) } }

    @Test
    fun homePageListsTheMethodsAndPaysWithTheSelectedOne() {
        val activity = open("h1", order(JSONObject().put("reduce", 200).put("pay_type", "bank_card")))
        assertEquals(setOf("Balance (￥100.00)", "Bank One (1234)", "Add a new card"), rows(activity).keys)
        // Before any choice the header shows the full 12.50, although the order carries a 200-cent
        // reduction for bank_card.
        assertEquals("12.50", amount(activity))
        // The card has the voucher: the header shows its price after the price rules.
        rows(activity).getValue("Bank One (1234)").performClick()
        // Selecting the card applies its reduction: 1250 − 200 = 1050 cents, shown as 10.50. The
        // header updates asynchronously, hence the wait.
        idleUntil { amount(activity) == "10.50" }
        assertEquals("10.50", amount(activity))
        // The selected tuple records exactly one used voucher.
        assertEquals(1, activity.wrapper!!.state.payMethodTuple!!.usedVoucherMsgInfoMap!!.size)
        // The page has a single LoadingButton, the pay button.
        find(activity.window.decorView, LoadingButton::class.java).single().performClick()
        idleUntil { results.isNotEmpty() }
        // Code 0 with sign-1 is a paid result. The balance stays at 100_00 because the card paid.
        assertEquals(0, results.single().code)
        assertEquals("sign-1", results.single().data!!.optString("sign_no"))
        assertEquals(100_00L, BdpayBackendState.balance)
    }

    @Test
    fun backShowsTheRetainDialogOnlyWhenVouchersAreUsedAndItsEventsChooseTheAction() {
        // No voucher on the balance: back leaves at once.
        val plain = open("h2", order(JSONObject().put("reduce", 200).put("pay_type", "bank_card")))
        plain.onBackPressed()
        // 104 is the result a plain back reports.
        assertEquals(104, results.single().code)

        // The card uses a voucher: back shows the retain dialog once; leaving it ends with 104.
        results.clear()
        // This order adds retain_reduce, and the keep-dialog config is expected to ask for the
        // dialog.
        val page = open("h3", order(JSONObject().put("reduce", 200).put("retain_reduce", 100)))
        val wrapper = page.wrapper!!
        assertTrue(wrapper.keepDialogConfig().shouldShowKeepDialog())
        page.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // Back only shows the dialog. No result is reported until a dialog event decides.
        assertTrue(results.isEmpty())
        val dialog = ShadowDialog.getLatestDialog()
        // Each LynxDialogEvent maps to a handler that takes the dialog and an optional JSON
        // payload.
        val handlers = wrapper.retainEventHandlers()
        // Picking the card in the dialog switches the page to it.
        handlers.getValue(LynxDialogEvent.ON_PAY)(dialog, JSONObject().put("extra_data", JSONObject()
            .put("ui_params", JSONObject().put("choose_retain_msg", JSONObject().put("index", "1").put("need_pay", "need")))))
        // The index "1" in choose_retain_msg selects the method with index 1 and marks the state
        // as user-interacted.
        assertEquals(1, wrapper.methodModule.getSelectedMethodInfo()!!.index)
        assertTrue(wrapper.state.userInteracted)
        // Staying: the retain scene's label; then confirming pays under it.
        handlers.getValue(LynxDialogEvent.ON_CANCEL)(dialog, null)
        // ON_CANCEL keeps the page and switches it to SCENE_RETAIN, whose label becomes the used
        // voucher's right_msg.
        assertEquals(CJPayOFullScreenWrapperUltra.OHomePageScene.SCENE_RETAIN, wrapper.scene)
        assertEquals("Save ￥3.00 if you stay", wrapper.state.payMethodTuple!!.usedVoucherMsgInfoMap!!.single().right_msg)
        // ON_CONFIRM pays with the selected method under the retain scene and ends with code 0.
        handlers.getValue(LynxDialogEvent.ON_CONFIRM)(dialog, null)
        idleUntil { results.isNotEmpty() }
        assertEquals(0, results.single().code)

        // Leaving from the dialog.
        results.clear()
        val third = open("h4", order(JSONObject().put("reduce", 200)))
        // The handler is called directly with the latest dialog, without pressing back.
        // ON_CANCEL_AND_LEAVE ends with 104, like a plain back.
        third.wrapper!!.retainEventHandlers().getValue(LynxDialogEvent.ON_CANCEL_AND_LEAVE)(ShadowDialog.getLatestDialog(), null)
        assertEquals(104, results.single().code)
    }

    @Test
    fun priceRulesPickTheSceneValueOrItsFallback() {
        // Non-blank scenes get a _retain suffix in retain mode, except "choose", which is returned
        // unchanged. A blank scene gives collected_retain in retain mode and default otherwise.
        assertEquals("pay_and_x_retain", CJPayOuterPriceUtils.getPromotionSceneKey("pay_and_x", true))
        assertEquals("collected_retain", CJPayOuterPriceUtils.getPromotionSceneKey("", true))
        assertEquals("default", CJPayOuterPriceUtils.getPromotionSceneKey("", false))
        assertEquals("choose", CJPayOuterPriceUtils.getPromotionSceneKey("choose", true))

        // A standard asset: the scene's value, "default" when blank; the crossed price has no fallback.
        val asset = AssetInfoBean().apply {
            // collected_retain holds only a space, so the map has a blank value for the retain
            // key.
            asset_extension_show_info.standard_show_amount_map = hashMapOf("default" to "9.00", "collected_retain" to " ")
            asset_extension_show_info.crossed_price_map = hashMapOf("default" to "￥10.00")
        }
        val std = CJPayPaymentMethodInfo().apply { isAssetStandard = true; asset_info = asset }
        val none = CJPayAddiParams()
        // Retain mode looks up collected_retain, finds the blank value and uses 9.00 from default.
        assertEquals("9.00", CJPayOuterPriceUtils.getStandardShowAmount(std, none, true))
        // No collected_retain entry exists in the crossed map, so retain mode returns an empty
        // string, while non-retain mode reads default.
        assertEquals("", CJPayOuterPriceUtils.getCrossedPrice(std, none, true))
        assertEquals("￥10.00", CJPayOuterPriceUtils.getCrossedPrice(std, none, false))

        // Credit pay: the chosen instalment's values go first, an empty one falls back to the method's.
        val credit = CJPayPaymentMethodInfo().apply {
            paymentType = "creditpay"; standardShowAmount = "8.00"; crossed_price = "￥9.00"
            standard_voucher_label = "top"; standard_retain_voucher_label = "top retain"
            pay_type_data.credit_pay_methods.add(FrontSubPayTypeInfo.CreditPayMethod().apply {
                choose = true; standard_show_amount = ""; crossed_price = "￥9.50"; standard_voucher_label = "inst"
            })
        }
        // The chosen instalment's amount is empty, so the method's 8.00 is used. Its crossed price
        // ￥9.50 is set, so it wins over the method's ￥9.00.
        assertEquals("8.00", CJPayOuterPriceUtils.getStandardShowAmount(credit, none, false))
        assertEquals("￥9.50", CJPayOuterPriceUtils.getCrossedPrice(credit, none, false))
        // In retain mode the method's retain label is returned even though the instalment has a
        // label. Outside retain mode, the instalment's "inst" wins.
        assertEquals("top retain", CJPayOuterPriceUtils.getVoucherLabel(credit, none, true))
        assertEquals("inst", CJPayOuterPriceUtils.getVoucherLabel(credit, none, false))

        // An add-on purchase's voucher replaces the method's values.
        val addi = CJPayAddiParams().apply {
            isUseAddiVoucher = true
            addiItemInfo = CJPayAddiParams.AddiItemInfo().apply { standard_show_amount = "7.00"; standard_voucher_label = "addi" }
        }
        // With isUseAddiVoucher set, the add-on item's amount and label win over both the method
        // and its instalment.
        assertEquals("7.00", CJPayOuterPriceUtils.getStandardShowAmount(credit, addi, false))
        assertEquals("addi", CJPayOuterPriceUtils.getVoucherLabel(credit, addi, true))
        assertNull(CJPayOuterPriceUtils.getFoldVoucherInfo(null, none))
        // A blank method still yields a non-null label, and that label is empty.
        assertFalse(CJPayOuterPriceUtils.getVoucherLabel(CJPayPaymentMethodInfo(), none, true)!!.isNotEmpty())
    }

    @Test
    fun aFoldEntryGetsTheFoldRowAndHandsItsTapToTheListener() {
        val app = RuntimeEnvironment.getApplication()
        var folded: OHomePageMethodFoldBean? = null
        val adapter = OHomoPageMethodAdapter(app, listener = object : AbsOHomoPageMethodAdapter.OnClickAdapterListener {
            override fun onSubPayTypeClick(info: FrontSubPayTypeInfo) {}
            override fun onFoldItemClick(foldBean: OHomePageMethodFoldBean?) { folded = foldBean }
        })
        val fold = OHomePageMethodFoldBean("bank_card", "2 more cards")
        adapter.setItems(arrayListOf(fold))
        // Used without a RecyclerView: the holder is created for the fold entry's view type under
        // a bare FrameLayout and bound at position 0.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        // The fold row's item view is itself the TextView that shows the fold text.
        assertEquals("2 more cards", (holder.itemView as TextView).text.toString())
        holder.itemView.performClick()
        // The tap hands the same bean instance to onFoldItemClick.
        assertSame(fold, folded)
    }
}

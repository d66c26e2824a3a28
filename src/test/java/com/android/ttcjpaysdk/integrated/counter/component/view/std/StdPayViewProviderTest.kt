/*
 * Builds a PayComponentBean from JSON and checks what the standard cashier's providers derive from
 * it: StdDYPayViewProvider for byte pay and StdATPayViewProvider for Alipay. bean() holds a byte
 * pay item with a balance at index 0 and a bank card at index 1 that carries a confirm label and
 * voucher labels, plus an Alipay item whose mark, banner and show-more flag each test sets. The
 * tests read descriptions and labels off the providers, swap config to change the selected index,
 * and start pay. The byte pay route opens a Lynx page recorded in LynxPageStandIn.openPages, which
 * setUp clears.
 */
package com.android.ttcjpaysdk.integrated.counter.component.view.std

import android.os.Looper
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.integrated.counter.component.config.std.StdDyPayTypeConfig
import com.android.ttcjpaysdk.integrated.counter.component.view.SelectFrom
import com.android.ttcjpaysdk.integrated.counter.data.PayComponentBean
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.lynx.stub.LynxPageStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The standard cashier's pay-type providers over a pay component bean. */
@RunWith(RobolectricTestRunner::class)
class StdPayViewProviderTest {

    @Before
    fun setUp() {
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        LynxPageStandIn.openPages.clear()
    }

    /**
     * One voucher label: its type, such as text or picture, its text and an optional icon URL.
     */
    private fun label(type: String, text: String, icon: String = "") = JSONObject().put("type", type).put("text", text).put("icon_url", icon)

    /** Byte pay with a balance (index 0, disabled) and a card (index 1), plus Alipay. */
    private fun bean(mark: String = "", banner: String = "", showMore: Boolean = false): PayComponentBean {
        val card = JSONObject()
            .put("asset_basic_show_info", JSONObject().put("index", 1).put("title", "Card 1234").put("status", "1"))
            .put("asset_meta_info", JSONObject().put("asset_type", "BANKCARD").put("ext", "{\"sub_pay_type\":\"bank_card\"}"))
            .put("ext_info", JSONObject().put("bank_code", "CMB"))
            .put(
                "asset_extension_show_info", JSONObject().put("trade_confirm_button_label", "Pay with card")
                    .put("voucher_msg_map", JSONObject().put("tag34", JSONArray()
                        .put(JSONObject().put("style_type", "default").put("label", JSONArray()
                            .put(label("picture", "", "https://img.example/v.png")).put(label("text", "-1")).put(label("text", "-2"))))
                        .put(JSONObject().put("style_type", "combine").put("label", JSONArray().put(label("text", "-9"))))))
            )
        val balance = JSONObject().put("asset_basic_show_info", JSONObject().put("index", 0).put("status", "0"))
        val asset = JSONObject().put("sub_asset_info_list", JSONArray().put(balance).put(card))
            .put("asset_primary_show_info", JSONObject()
                .put("asset_home_page_banner", JSONObject().put("banner_text", banner)
                    .put("btn_jump_info", JSONObject().put("action", "select_asset").put("ext_map", JSONObject().put("index", "1"))))
                .put("home_page_voucher", JSONObject().put("voucher_text", "").put("show_more_discount", showMore)))
        val json = JSONObject().put("order_info", JSONObject().put("trade_amount", "12.00"))
            .put("pay_type_items", JSONArray()
                .put(JSONObject().put("ptcode", "bytepay").put("paytype_item", JSONObject().put("asset_info", asset).put("ext_param", "e1")))
                .put(JSONObject().put("ptcode", "alipay").put("title", "Alipay").put("mark", mark)))
            .put("cashdesk_show_conf", JSONObject().put("need_result_page", "1").put("jh_result_page_style", "1"))
        // Parsed by CJPayJsonParser, so these keys must match PayComponentBean's fields.
        return CJPayJsonParser.fromJson(json, PayComponentBean::class.java)
    }

    @Test
    fun dyProviderStartsPayThroughGeneralPay() {
        val provider = StdDYPayViewProvider(bean())
        // The description comes from the card at index 1, not the balance at index 0.
        assertEquals("Card 1234" to "", provider.payMethodDesc)
        assertEquals("Pay with card", provider.tradeConfirmButtonLabel)
        var ready: String? = null
        provider.startPay(null, JSONObject().put("data", "zg").put("unify_cashier_info", "u"), { ready = it })
        val page = LynxPageStandIn.openPages.single()
        // The general pay Lynx page is expected with code 10; finishing it with code 0 calls the
        // ready callback once the looper runs.
        assertEquals(10, page.code)
        LynxPageStandIn.finishPage("{\"code\":0}")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(ready)
        assertEquals("bank_card", provider.getDynamicBizParams().getString("selected_sub_pay_type"))
        assertEquals("e1", JSONObject(provider.payParams.getString("ptcode_info")).getString("ext_param"))
    }

    @Test
    fun dyVoucherTextJoinsDefaultLabels() {
        val provider = StdDYPayViewProvider(bean())
        // The default style's two texts are joined with a separator and the picture label gives
        // the icon; the combine label -9 is left out.
        assertEquals("-1\uFF0C-2" to "https://img.example/v.png", provider.promotionDesc)
        // With isCombine the combine entry is read; at index 0, the balance with no voucher map,
        // the text is empty.
        provider.config = StdDyPayTypeConfig().apply { index = 1; isCombine = true }
        assertEquals("-9", provider.voucherTextAndIcon.first)
        provider.config = StdDyPayTypeConfig().apply { index = 0 }
        assertEquals("", provider.voucherTextAndIcon.first)
        assertNull(provider.morePromotionClickListener)
    }

    @Test
    fun atPromotionPriorityAndRecommendClick() {
        // A mark outranks the banner. A banner with show_more_discount still gives an empty pair,
        // so the banner outranks the more-discount text, which shows only when the banner is
        // empty.
        assertEquals("mark" to "", StdATPayViewProvider(bean(mark = "mark", banner = "b"), PayType.ALIPAY).promotionDesc)
        assertEquals("" to "", StdATPayViewProvider(bean(banner = "b", showMore = true), PayType.ALIPAY).promotionDesc)
        val voucher = StdATPayViewProvider(bean(showMore = true), PayType.ALIPAY)
        assertEquals("更多优惠" to "", voucher.promotionDesc)
        var selected: SelectFrom? = null
        voucher.callback = object : StdBasePayViewProvider.PayViewCallback {
            override fun onSelect(from: SelectFrom) { selected = from }
        }
        voucher.morePromotionClickListener!!.invoke()
        assertEquals(SelectFrom.MORE_PROMOTION, selected)

        var config: StdDyPayTypeConfig? = null
        voucher.viewCallback = object : StdATPayViewProvider.IATViewCallback {
            override fun onPayTypeConfigSelected(config2: StdDyPayTypeConfig) { config = config2 }
        }
        // The recommend click passes a config at index 1, the same index as in the banner's
        // ext_map.
        voucher.getRecommendDYClickListener().invoke()
        assertEquals(1, config!!.index)
        assertEquals("Alipay" to "", voucher.payMethodDesc)
    }

    @Test
    fun atPayGoesToTheChannelAndItsResultToTheHost() {
        var result: Int? = null
        CJPayCallBackCenter.getInstance().setPayResultCallback { result = it }
        StdATPayViewProvider(bean(), PayType.ALIPAY).startPay(null, JSONObject(), {})
        // the Alipay stand-in answers unavailable
        assertEquals(-1, result)
        // Cleared so later tests don't write into this test's local.
        CJPayCallBackCenter.getInstance().setPayResultCallback(null)
    }
}

/*
 * Builds a UnifyCashierRenderInfo by sending a pre-trade create request through
 * CJUnifyPayAdapterProxy to a local CJPayBackendStub, whose ext params describe the order. It then
 * runs CJUnifyPayAssetInfoUtils over that render info: the home asset list and its fold, the
 * default and selected method tuples, the combine list, the voucher array and the checked-state
 * update. The stub is started and its URL set on the global CJPayParamsUtils.serverUrl before any
 * request. tearDown stops the stub and clears the URL so later tests do not send there. The create
 * answer arrives asynchronously, so render polls for it.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.utils

import android.os.Looper
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean.VoucherMsgBean.VoucherEventType
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.std.asset.bean.StdAssetItemBean
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodFoldBean
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The asset list and pay-method tuple builders over the render info that the pre-trade create answers for an order. */
@RunWith(RobolectricTestRunner::class)
class CJUnifyPayAssetInfoUtilsTest {
    /**
     * One stub per test instance; it is started in setUp and stopped in tearDown.
     */
    private val stub = CJPayBackendStub()

    @Before
    fun setUp() {
        stub.start()
        CJPayParamsUtils.serverUrl = stub.baseUrl
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        stub.stop()
        CJPayParamsUtils.serverUrl = null
    }

    /**
     * tradeNo names the order, and ext is the order description, sent as a JSON string in
     * extParams.
     */
    private fun render(tradeNo: String, ext: JSONObject): UnifyCashierRenderInfo {
        val proxy = CJUnifyPayAdapterProxy(CJPayHostInfo().apply { merchantId = "m1"; appId = "a1" }, null)
        var created: ICJUnifyPayTradeCreateResp? = null
        proxy.requestPreTradeCreate(CJUnifyRefreshPreTradeCreateReq().apply { this.tradeNo = tradeNo; extParams = ext.toString() },
            object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
                override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) { created = resp }
                // A failure answer throws instead of recording, so created stays null.
                override fun onFailure(code: String?, message: String?) = throw AssertionError("create failed $code")
            })
        // Polls for up to 15 seconds, idling the main looper in 100 ms steps so the proxy's
        // callback can run there, with a 10 ms sleep between rounds; if time runs out, created is
        // still null and the cast below fails.
        val end = System.currentTimeMillis() + 15_000
        while (created == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // Assumes the proxy answers with its concrete TradeCreateResp, the type that holds
        // unifyCashierRenderInfo.
        return (created as CJUnifyPayAdapterProxy.TradeCreateResp).unifyCashierRenderInfo
    }

    /**
     * Trade amount 1000, a balance chosen per test, and two assets in order: the balance, then
     * card_1 with one voucher v1 that takes 100 off and is labelled "100 off".
     */
    private fun order(balance: Long, combine: Boolean = false, displayCount: Int = 0) = JSONObject()
        .put("trade_amount", 1000).put("balance", balance).put("combine_pay", combine).put("display_count", displayCount)
        .put("assets", JSONArray().put(JSONObject().put("type", "BALANCE").put("id", "balance"))
            .put(JSONObject().put("type", "BANKCARD").put("id", "card_1").put("bank_code", "CMB")
                .put("vouchers", JSONArray().put(JSONObject().put("voucher_no", "v1").put("reduce_amount", 100).put("label", "100 off")))))

    @Test
    fun twoAssetsGiveTwoMethodsAndTheFirstPayingOneIsTheDefault() {
        // Balance 300 cannot cover the amount of 1000.
        val info = render("A1", order(balance = 300))
        val items = CJUnifyPayAssetInfoUtils.buildAssetList(info.asset_info, VoucherEventType.DEFAULT)
        assertEquals(listOf("balance", "card_1"), items.map { (it as StdAssetItemBean).assetInfo.asset_meta_info.asset_id })
        // The balance is short of the amount, so the card is chosen; it carries its voucher.
        val tuple = CJUnifyPayAssetInfoUtils.getDefaultTuple(info)!!
        assertEquals("card_1", tuple.realAssetInfo.asset_meta_info.asset_id)
        assertFalse(tuple.isCombinePay)
        assertEquals("v1", tuple.realAssetInfo.ext_info.voucher_info.vouchers[0].voucher_no)
        assertEquals("100 off", CJUnifyPayAssetInfoUtils.assembleVoucherArray(tuple.optionShowInfoList[0].voucher_msg)!![0].label[0].text)
        // 1000 minus the 100 voucher leaves 900, shown as "9.00", so amounts here are counted in
        // hundredths.
        assertEquals("9.00", tuple.realAssetInfo.asset_extension_show_info.standard_show_amount)
        // Picking the balance row unticks the card.
        CJUnifyPayAssetInfoUtils.updateCheckedState(items, 0)
        // Exactly one row is ticked after the update, the one at the given index.
        assertEquals(listOf(true, false), items.map { (it as StdAssetItemBean).checked })
    }

    @Test
    fun tickedCombinePayPairsTheBalanceWithTheCardAndFoldsPastTheDisplayCount() {
        // The same short balance of 300, now with combine_pay on and only one method on display.
        val info = render("A2", order(balance = 300, combine = true, displayCount = 1))
        val tuple = CJUnifyPayAssetInfoUtils.getDefaultTuple(info)!!
        assertTrue(tuple.isCombinePay)
        // In a combine tuple, assetInfo is the balance and combineAssetInfo is the card that
        // covers the rest.
        assertEquals("balance", tuple.assetInfo.asset_meta_info.asset_id)
        assertEquals("card_1", tuple.combineAssetInfo.asset_meta_info.asset_id)
        // The home list shows one method and folds the other; the combine list puts the prior asset first.
        val items = CJUnifyPayAssetInfoUtils.buildAssetList(info.asset_info, VoucherEventType.DEFAULT)
        // Two items: the one method shown, then a CJUnifyMethodFoldBean holding the single method
        // past the display count of 1.
        assertEquals(2, items.size)
        assertEquals(1, (items[1] as CJUnifyMethodFoldBean).foldItems!!.size)
        assertTrue(CJUnifyPayAssetInfoUtils.getFoldStyleDisplayInfo(info)!!.isArrowDownForeMoreAsset())
        // Built for the card at index 1; only StdAssetItemBean rows are checked, so other row
        // types in the list are ignored.
        val combine = CJUnifyPayAssetInfoUtils.buildCombineAssetList(1, info)
        assertEquals(listOf(1, 0), combine.filterIsInstance<StdAssetItemBean>().map { it.assetIndex() })
        assertTrue(combine.filterIsInstance<StdAssetItemBean>().all { it.voucherEventType == VoucherEventType.COMBINE_PAY })
        // A render info that marks nothing chosen gives no selected tuple.
        info.asset_info.sub_asset_info_list.forEach { it.asset_basic_show_info.choose = false }
        assertNull(CJUnifyPayAssetInfoUtils.getSelectedMethodTuple(info))
    }
}

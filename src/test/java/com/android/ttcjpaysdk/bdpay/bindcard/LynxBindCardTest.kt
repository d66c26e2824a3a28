package com.android.ttcjpaysdk.bdpay.bindcard

import com.android.ttcjpaysdk.bdpay.idleUntil
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJPayBindCardPayEvent
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayNewCardCallback
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService.BindCardType
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService.BizType
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.bindcard.lynx.CJLynxBindCardDispatchUtil
import com.android.ttcjpaysdk.bindcard.base.pay.CJPayNewCardActivity
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.lynx.stub.LynxPageStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LynxBindCardTest {
    private val backend = CJPayBackendStub()
    /**
     * Entrance results, cancels, binds and pay-result codes all land here in call order, so one
     * assertion can check a whole sequence.
     */
    private val log = mutableListOf<String>()
    private val payEvents = mutableListOf<CJPayBindCardPayEvent>()
    /**
     * Collects only CJPayBindCardPayEvent. It is registered in setUp and unregistered in tearDown,
     * so events from one test do not reach another.
     */
    private val observer = object : Observer {
        override fun listEvents(): Array<Class<out BaseEvent>> = arrayOf(CJPayBindCardPayEvent::class.java)
        override fun onEvent(event: BaseEvent) { payEvents.add(event as CJPayBindCardPayEvent) }
    }
    private val callback = object : INormalBindCardCallback {
        override fun onEntranceResult(result: String) { log.add("entrance:$result") }
        override fun onBindCardCancel(cancelReason: String?) { log.add("cancel:$cancelReason") }
        override fun onBindCardResult(bankCardInfo: JSONObject?, bizOrderNo: String?, extraInfo: JSONObject?) { log.add("bound:$bizOrderNo") }
    }

    @Before
    fun setUp() {
        // start() returns the port the stub listens on, and SDK requests go to it from here on.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // Settings supply the base URL of the Lynx bind-card page; the flow adds query parameters
        // such as merchant_id, which the first test reads back.
        CJPaySettingsManager.getInstance().updateSettings(JSONObject().put("cjpay_lynx_bindcard_url", "sslocal://lynx/bindcard?a=1"))
        CJPayCallBackCenter.getInstance().setPayResultCallback { log.add("code:$it") }
        EventManager.register(observer)
        // The recorded pages and the new-card callback are static. They are reset so that single()
        // sees only this test's page and the bind-then-pay path sees no earlier callback.
        LynxPageStandIn.openPages.clear()
        BindCardCommonInfoUtil.newCardCallback = null
    }

    @After
    fun tearDown() {
        EventManager.unregister(observer)
        backend.stop()
    }

    /**
     * A minimal request for the given business type. hostInfoJSON carries merchant_id m1, which
     * the first test expects in the Lynx URL.
     */
    private fun bean(biz: BizType) = NormalBindCardBean().apply {
        bizType = biz
        bindCardInfo = "{}"
        processInfo = JSONObject()
        hostInfoJSON = JSONObject().put("merchant_id", "m1").put("app_id", "a1")
    }

    /**
     * Starts an independent bind through the service registered in the service manager, reporting
     * to the shared callback.
     */
    private fun start(activity: FragmentActivity, biz: BizType) {
        val service = CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java)
        service.startBindCardProcess(activity, BindCardType.TYPE_INDEPENDENT, bean(biz), callback)
    }

    @Test
    fun bindOnlySucceedsAndCancelReports4102() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        start(activity, BizType.TTPayBindCard)
        // single() also asserts that exactly one Lynx page was opened.
        val url = Uri.parse(LynxPageStandIn.openPages.single().schema)
        assertEquals("m1", url.getQueryParameter("merchant_id"))
        assertEquals("ttpay_only_bind", url.getQueryParameter("tea_source"))
        assertEquals("zg_bindcard", url.getQueryParameter("card_trade_scene"))
        LynxPageStandIn.finishPage(JSONObject().put("code", "0").put("member_biz_order_no", "o1").toString())
        // On code 0 the entrance reports 1, then pay-result code 4100, then the bind result with
        // order number o1, in that order.
        assertEquals(listOf("entrance:1", "code:4100", "bound:o1"), log)

        log.clear()
        start(activity, BizType.TTPayBindCard)
        LynxPageStandIn.finishPage(JSONObject().put("code", "1").put("cancel_reason", "user_back").toString())
        // Code 1 is a cancel. The reason is passed to onBindCardCancel, and the pay-result code
        // 4102 comes after it.
        assertEquals(listOf("entrance:1", "cancel:user_back", "code:4102"), log)
    }

    @Test
    fun bindThenPayOpensNewCardPageAndPays() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The new-card callback supplies the pay configs, here trade number t1, for the pay step
        // that follows the bind.
        BindCardCommonInfoUtil.newCardCallback = configs(JSONObject().put("trade_no", "t1"))
        start(activity, BizType.BDPay_Outer)
        // process bind_card_pay with a sign number makes the flow start CJPayNewCardActivity from
        // the host activity instead of ending.
        LynxPageStandIn.finishPage(JSONObject().put("code", "0").put("process", "bind_card_pay").put("sign_no", "s1").toString())
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CJPayNewCardActivity::class.java.name, intent.component!!.className)
        // Robolectric only records started intents, so the new-card activity is built from the
        // intent here; its pay then runs against the stub until an event arrives.
        Robolectric.buildActivity(CJPayNewCardActivity::class.java, intent).setup()
        idleUntil { payEvents.isNotEmpty() }
        assertEquals("1", payEvents.single().code)
        // The counter's success event has code "1" and trade_status SUCCESS.
        assertEquals("SUCCESS", payEvents.single().data!!.getJSONObject("trade_info").getString("trade_status"))
    }

    @Test
    fun backWhileTheNewCardPaysStillTellsTheCounter() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BindCardCommonInfoUtil.newCardCallback = configs(JSONObject().put("trade_no", "t1"))
        start(activity, BizType.BDPay_Outer)
        LynxPageStandIn.finishPage(JSONObject().put("code", "0").put("process", "bind_card_pay").put("sign_no", "s1").toString())
        // The server answers only once the user has pressed back.
        val backPressed = CountDownLatch(1)
        // Replaces the stub's trade_confirm answer. The handler blocks the stub's thread until the
        // latch opens, for at most 5 seconds.
        backend.register("bytepay.cashdesk.trade_confirm") {
            backPressed.await(5, TimeUnit.SECONDS)
            JSONObject().put("response", JSONObject().put("code", "CD000000"))
        }
        // Back is pressed while trade_confirm is still pending. The latch is released only
        // afterwards, so the answer arrives after back and must still produce an event with code
        // 1.
        Robolectric.buildActivity(CJPayNewCardActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().onBackPressed()
        backPressed.countDown()
        idleUntil { payEvents.isNotEmpty() }
        assertEquals("1", payEvents.single().code)
    }

    @Test
    fun foreignCardPreChargeFailureEndsWithoutPaying() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The asset-standard flag is set, and the page result adds a foreign-card USD extension
        // and a frozen card_status.
        BindCardCommonInfoUtil.newCardCallback = configs(JSONObject().put("isAssetStandartProcess", true).put("trade_no", "t1"))
        start(activity, BizType.BDPay_Outer)
        LynxPageStandIn.finishPage(JSONObject().put("code", "0").put("process", "bind_card_pay").put("sign_no", "s1")
            .put("foreign_card_pay_ext", JSONObject().put("currency", "USD"))
            .put("bind_card_ext", JSONObject().put("card_status", "frozen")).toString())
        idleUntil { payEvents.isNotEmpty() }
        // The expected outcome is a failure event with code -1 that carries server code CD001002.
        assertEquals("-1", payEvents.single().code)
        assertEquals("CD001002", payEvents.single().data!!.getString("code"))
        // A null intent shows that no new-card page was started for paying.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun urlRulesForBalance() {
        // bindSourceType 1 with isFront and jh_ ids in exts gives the union_bind and
        // balance_recharge scenes, and the jh_merchant_id is passed through to the URL.
        val jh = bean(BizType.Balance).apply {
            bindSourceType = 1
            isFront = true
            exts = JSONObject().put("jh_merchant_id", "jm").put("jh_app_id", "ja").toString()
        }
        // The util is built with a null first argument, so only its URL and scene rules are used
        // and no page opens.
        val util = CJLynxBindCardDispatchUtil(null, BindCardType.TYPE_INDEPENDENT, jh)
        val url = Uri.parse(util.buildLynxBindCardUrl())
        assertEquals("union_bind", url.getQueryParameter("card_trade_scene"))
        assertEquals("balance_recharge", url.getQueryParameter("trade_scene"))
        assertEquals("recharge_wallet_balance", url.getQueryParameter("source"))
        assertEquals("jm", url.getQueryParameter("jh_merchant_id"))
        // bindSourceType 2 maps to balance_withdraw and pays after the bind. Without exts, no
        // jh_merchant_id appears in its URL.
        val withdraw = CJLynxBindCardDispatchUtil(null, BindCardType.TYPE_INDEPENDENT, bean(BizType.Balance).apply { bindSourceType = 2 })
        assertEquals("balance_withdraw", withdraw.getTradeScene())
        assertTrue(withdraw.shouldPayAfterBind())
        assertFalse(Uri.parse(withdraw.buildLynxBindCardUrl()).queryParameterNames.contains("jh_merchant_id"))
    }

    /**
     * A minimal new-card callback: it returns the given configs, reports no loading mask and
     * ignores loading calls.
     */
    private fun configs(json: JSONObject) = object : ICJPayNewCardCallback {
        override fun getPayNewCardConfigs(): JSONObject = json
        override fun isShowLoadingMask(): Boolean = false
        override fun showLoading(show: Boolean, message: String?) {}
    }
}

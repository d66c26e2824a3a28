/*
 * Drives CJUnifyPrePayWrapper.prePay with asset beans whose jump action picks a pre-pay step. It
 * then plays the answer that step waits for, either a CJPayFinishH5ActivateEvent sent through
 * EventManager or a call on the bind-card service's callback. It checks the process code and
 * trade-confirm params the wrapper reports. Every report goes through one callback into one shared
 * list, so assertions read entries in call order. Each prePay idles the main looper before the
 * test sends an answer, so the step is already running when its answer arrives.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishH5ActivateEvent
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.data.JumpInfoBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPrePayParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreProcessCode
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPreTradeConfirmParams
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The pre-pay steps (bind card, credit activation) started by CJUnifyPrePayWrapper.prePay. */
@RunWith(RobolectricTestRunner::class)
class CJUnifyPrePayWrapperTest {
    private lateinit var wrapper: CJUnifyPrePayWrapper
    /**
     * Filled only by the callback below, one entry per report, keeping the code and params and
     * dropping msg and state; JUnit builds a new test instance per test, so it starts empty in
     * each test.
     */
    private val results = ArrayList<Pair<CJUnifyPreProcessCode, CJUnifyPreTradeConfirmParams?>>()
    private val callback = object : CJUnifyPrePayCallback {
        override fun onResult(code: CJUnifyPreProcessCode, params: CJUnifyPreTradeConfirmParams?, msg: String?, state: CJUnifyPrePayWrapper.CJUnifyPrePayProcessState?) {
            results.add(code to params)
        }
    }

    @Before
    fun setUp() {
        // Runs before the wrapper is built and before any service lookup; the bind-card test reads
        // its service from CJPayServiceManager with !!, which fails if init registered none.
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // setup() takes the activity through create, start and resume, so the wrapper gets a live
        // FragmentActivity.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        wrapper = CJUnifyPrePayWrapper(activity, CJPayHostInfo().apply { merchantId = "m1"; appId = "a1" })
    }

    /**
     * Every asset carries a raw trade amount of "100" and active_then_pay "1", so an activation
     * event's amount is compared against 100; needPay stays empty unless a test passes "1".
     */
    private fun asset(action: JumpInfoBean.Action, url: String = "", needPay: String = "") = AssetInfoBean().apply {
        asset_extension_show_info.jump_info.action = action.value
        asset_extension_show_info.jump_info.url = url
        asset_extension_show_info.jump_info.param.real_trade_amount_raw = "100"
        asset_extension_show_info.jump_info.ext_map.active_then_pay = "1"
        asset_extension_show_info.jump_info.ext_map.need_pay = needPay
    }

    /**
     * The same asset is both wrapped in the tuple and passed beside it; the first argument is
     * always null here.
     */
    private fun prePay(asset: AssetInfoBean) {
        val tuple = CJUnifyPayMethodTuple(asset)
        wrapper.prePay(null, CJUnifyPrePayParams(tuple, asset), callback)
        // Runs the work prePay posted to the main looper, so a later answer finds the step
        // waiting.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun creditActivationPaysWithTheActivationToken() {
        prePay(asset(JumpInfoBean.Action.CreditPayActive, "https://credit.example/activate?cj_page_type=h5"))
        // Status "0" with amount "100", equal to the asset's 100, gives SUCCESS_AND_PAY carrying
        // the event's "tok1" as the confirm token.
        EventManager.notify(CJPayFinishH5ActivateEvent("0", "100", "tok1"))
        // single() also fails if the wrapper reported more than once for one event.
        assertEquals(CJUnifyPreProcessCode.SUCCESS_AND_PAY, results.single().first)
        assertEquals("tok1", results.single().second?.token)
    }

    @Test
    fun creditActivationOutcomesMapToPagesActions() {
        // Credit below the trade amount: reload to the method list; a later event is not heard any more.
        prePay(asset(JumpInfoBean.Action.CreditPayActive, "https://credit.example/activate"))
        // Amount "50" is below the asset's 100, so this gives SUCCESS_AND_RELOAD_TO_EXPAND; the
        // "-2" event after it adds no entry, as the three-entry list below shows.
        EventManager.notify(CJPayFinishH5ActivateEvent("0", "50", "tok"))
        EventManager.notify(CJPayFinishH5ActivateEvent("-2"))
        // No activation page, and an action with no step here.
        prePay(asset(JumpInfoBean.Action.CreditPayUnlock))
        // Neither this nor the unlock asset with an empty URL waits for any answer; each reports
        // FAILED_TO_EXPAND straight from prePay.
        prePay(asset(JumpInfoBean.Action.BankResign))
        assertEquals(listOf(CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_TO_EXPAND, CJUnifyPreProcessCode.FAILED_TO_EXPAND,
            CJUnifyPreProcessCode.FAILED_TO_EXPAND), results.map { it.first })
    }

    @Test
    fun bindCardResultsMapToPagesActions() {
        // normalBindCardCallback on this service is read only after a prePay, which is where the
        // callback answered below gets set.
        val service = CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java)!!
        // The bind-card flow answers the unified process: bound and asked to pay, with the pay token.
        prePay(asset(JumpInfoBean.Action.BindCard, needPay = "1"))
        // Code 1 with need_pay "1" on the asset gives SUCCESS_AND_PAY with the answer's "bt" as
        // token and processType "bind_card".
        service.normalBindCardCallback!!.onUnifyBindCardResult(JSONObject().put("code", 1).put("token", "bt"))
        assertEquals(CJUnifyPreProcessCode.SUCCESS_AND_PAY to "bt", results.last().first to results.last().second?.token)
        assertEquals("bind_card", results.last().second?.processType)
        // Bound without paying at once: no token.
        prePay(asset(JumpInfoBean.Action.BindCard))
        // The same answer with need_pay left empty still reports, but carries no token.
        service.normalBindCardCallback!!.onUnifyBindCardResult(JSONObject().put("code", 1).put("token", "bt"))
        assertNull(results.last().second?.token)
        // Password setup cancelled after binding, a failed entrance, a cancel.
        service.normalBindCardCallback!!.onUnifyBindCardResult(JSONObject().put("code", 1).put("is_cancel_set_password", "1"))
        // Unlike the activation event, the bind-card callback keeps reporting after its first
        // answer: all three calls here reach the callback set by the second prePay, and each
        // appends one entry.
        service.normalBindCardCallback!!.onEntranceResult("0")
        service.normalBindCardCallback!!.onBindCardCancel("back")
        assertEquals(listOf(CJUnifyPreProcessCode.SUCCESS_AND_RELOAD_BUT_KEEP, CJUnifyPreProcessCode.FAILED_BUT_KEEP,
            CJUnifyPreProcessCode.CANCEL), results.takeLast(3).map { it.first })
    }
}

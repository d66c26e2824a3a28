/*
 * Runs the unified pay engine end to end under Robolectric, against the local backend that setUp
 * starts for each test and that tearDown stops. Tests that pay first create an order through
 * CJUnifyPayAdapterProxy, then pass the chosen sub asset, the create bean and the proxy's process
 * to CJUnifyPayWrapper.start. The Recorder collects every callback, and await spins the main
 * looper until the expected one has fired. The ext_params JSON of each order steers the backend's
 * answers. Afterwards the tests check UnifyPayBackendState.orders, and verify answers come from
 * ICJPayDyVerifyService objects registered in CJPayServiceManager before pay is called.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.UnifyPayBackendState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateReq
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessCallback
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayContext
import com.android.ttcjpaysdk.thirdparty.front.counter.utils.CJUnifyHttpParamsUtils
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The unified pay engine from process/CJUnifyPayWrapper.start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CJUnifyPayWrapperTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets a fresh backend
     * object.
     */
    private val stub = CJPayBackendStub()
    /**
     * Built in setUp. It serves both as the wrapper's context and as the context for
     * createTradeConfirmParams.
     */
    private lateinit var activity: FragmentActivity
    /**
     * The proxy, the wrapper and the confirm-params builder all share this one host info, so every
     * request carries merchant m1 and app a1.
     */
    private val hostInfo = CJPayHostInfo().apply { merchantId = "m1"; appId = "a1" }

    @Before
    fun setUp() {
        // The backend has to be running before its baseUrl is read on the next line.
        stub.start()
        // Points all SDK requests at the local backend. It is set before the SDK init and before
        // any proxy request is built.
        CJPayParamsUtils.serverUrl = stub.baseUrl
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // setup() takes the activity through create, start and resume, so it can host the engine's
        // UI work.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        stub.stop()
        // Clears the global URL so that no later code reaches the server stopped on the line
        // above.
        CJPayParamsUtils.serverUrl = null
    }

    /** Idles the main looper, moving its clock on, until [result] gives an answer. */
    private fun <T> await(result: () -> T?): T {
        // The deadline is measured in real time, not in looper time.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // Moves the paused main looper's clock on by 100 ms and runs every task due by then,
            // including delayed ones, so callbacks posted to the main thread fire here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Returns the first non-null answer, so a result that can only be null can never be
            // awaited.
            result()?.let { return it }
            // A short real-time pause between looper passes, so that work not driven by the main
            // looper can progress.
            Thread.sleep(10)
        }
        throw AssertionError("no answer within 15 s")
    }

    /**
     * Each field stays null until its callback fires, and await polls for exactly that change.
     */
    private class Recorder : CJUnifyPayProcessCallback {
        /**
         * Keeps every state in arrival order, so tests can check the exact sequence.
         */
        val states = ArrayList<CJUnifyPayProcessState>()
        var payResult: Pair<Int, Map<String, String>?>? = null
        var queryEnd: Triple<String?, Boolean, CJUnifyPayProcessParams?>? = null
        var doubleCheck: Pair<CJUnifyDoubleCheckResult, String?>? = null
        var finished: String? = null
        override fun onStateChange(state: CJUnifyPayProcessState) { states.add(state) }
        override fun onPayResult(code: Int, extras: Map<String, String>?) { payResult = code to extras }
        override fun onQueryEnd(code: String?, resp: Any?, isQuery: Boolean, sessionParams: CJUnifyPayProcessParams?) {
            queryEnd = Triple(code, isQuery, sessionParams)
        }
        /**
         * A null code is stored as "", so even a finish without a code ends an await on this
         * field.
         */
        override fun onProcessFinish(code: String?, resp: ICJUnifyPayTradeConfirmResp?) { finished = code ?: "" }
        override fun onDoubleCheckResult(result: CJUnifyDoubleCheckResult, msg: String?, resp: ICJUnifyPayTradeConfirmResp?, context: CJUnifyPrePayContext) {
            doubleCheck = result to msg
        }
        /**
         * Ignored. A failed process shows up only through the other fields.
         */
        override fun onProcessFail() {}
    }

    /** Creates the order [tradeNo] with [ext] through the proxy and starts paying it with asset [assetIndex]. */
    private fun pay(tradeNo: String, ext: JSONObject, assetIndex: Int = 0): Pair<CJUnifyPayWrapper, Recorder> {
        val proxy = CJUnifyPayAdapterProxy(hostInfo, null)
        var created: ICJUnifyPayTradeCreateResp? = null
        // The create runs asynchronously and its answer arrives through the callback.
        proxy.requestPreTradeCreate(CJUnifyRefreshPreTradeCreateReq().apply { this.tradeNo = tradeNo; extParams = ext.toString() },
            object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
                override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) { created = resp }
                // Any create failure fails the test, so a business error code has to arrive
                // through onSuccess.
                override fun onFailure(code: String?, message: String?) = throw AssertionError("create failed $code")
            })
        // The cast gives access to unifyCashierRenderInfo and bean. A different response type
        // would throw here.
        val resp = await { created } as CJUnifyPayAdapterProxy.TradeCreateResp
        assertTrue(resp.isSuccess)
        // assetIndex picks from the rendered sub assets, and an index past the end throws.
        val asset = resp.unifyCashierRenderInfo.asset_info.sub_asset_info_list[assetIndex]
        val params = CJUnifyPayProcessParams(CJUnifyPayMethodTuple(asset), resp.bean, proxy.process)
        val wrapper = CJUnifyPayWrapper(activity, hostInfo, null, HashMap(), 0L, proxy)
        val recorder = Recorder()
        // start returns at once. The recorder's fields fill in later, while await idles the
        // looper.
        wrapper.start(params, recorder)
        return wrapper to recorder
    }

    @Test
    fun preTradeCreateAnswersTheOrdersErrorCodes() {
        fun create(ext: JSONObject): ICJUnifyPayTradeCreateResp {
            val proxy = CJUnifyPayAdapterProxy(hostInfo, null)
            var created: ICJUnifyPayTradeCreateResp? = null
            // The ext's key count makes the trade number: one key gives "E1" and two keys give
            // "E2", so the two orders stay distinct.
            proxy.requestPreTradeCreate(CJUnifyRefreshPreTradeCreateReq().apply { tradeNo = "E" + ext.length(); extParams = ext.toString() },
                object : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {
                    override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) { created = resp }
                    override fun onFailure(code: String?, message: String?) = throw AssertionError("create failed $code")
                })
            return await { created }
        }
        val loggedOut = create(JSONObject().put("user_login", false))
        // A logged-out user gets CA3100 in a response whose isSuccess is false.
        assertEquals("CA3100" to false, loggedOut.code to loggedOut.isSuccess)
        // A risk review on the order answers CA3001.
        assertEquals("CA3001", create(JSONObject().put("trade_amount", 1).put("risk_review", true)).code)
    }

    @Test
    fun confirmThenQueryEndsInSuccess() {
        // A balance of 500 covers the amount of 100, so the confirm can succeed.
        val (_, recorder) = pay("T1", JSONObject().put("trade_amount", 100).put("balance", 500))
        val (code, extras) = await { recorder.payResult }
        assertEquals(0, code)
        assertEquals("SUCCESS", extras?.get("trade_status"))
        // A successful query ends with isQuery true and no session params kept.
        assertEquals(Triple("CD000000", true, null), recorder.queryEnd)
        // The exact order: a confirm, then one query, with no double-check states in between.
        assertEquals(listOf(CJUnifyPayProcessState.TRADE_CONFIRM_START, CJUnifyPayProcessState.TRADE_CONFIRM_END,
            CJUnifyPayProcessState.TRADE_QUERY_START, CJUnifyPayProcessState.TRADE_QUERY_END), recorder.states)
        assertEquals("BALANCE", UnifyPayBackendState.orders["T1"]?.paidWith)
    }

    @Test
    fun queryOutcomesGiveTheirResultCodes() {
        // A trade that fails, and one still processing when the queries run out (103).
        val (_, failed) = pay("T2", JSONObject().put("trade_amount", 100).put("balance", 500).put("pay_result", "FAIL"))
        // A FAIL pay result maps to code 102.
        assertEquals(102, await { failed.payResult }.first)
        val (_, processing) = pay("T3", JSONObject().put("trade_amount", 100).put("balance", 500).put("processing_queries", 9))
        // Nine processing answers outlast the queries the engine sends, so the trade ends as 103.
        assertEquals(103, await { processing.payResult }.first)
        // The backend saw exactly 3 queries before the engine gave up.
        assertEquals(3, UnifyPayBackendState.orders["T3"]?.queries)
    }

    @Test
    fun keepSessionCodeKeepsTheParamsAndSendsNoQuery() {
        // Balance below the amount: CD005108, no query, the session params stay for another try.
        val (wrapper, recorder) = pay("T4", JSONObject().put("trade_amount", 900).put("balance", 100))
        // A balance of 100 against an amount of 900 gives CD005108.
        val (code, isQuery, _) = await { recorder.queryEnd }
        assertEquals("CD005108", code)
        assertEquals(false, isQuery)
        // The session params stay on the wrapper for another try.
        assertTrue(wrapper.sessionParams != null)
        assertNull(recorder.payResult)
        // The confirm is no longer marked as in flight once this code has been handled.
        assertEquals(false, wrapper.tradeConfirmRequesting)
    }

    /** Plays the risk SDK: answers every verify with [code]. */
    private class VerifyAnswer(val code: Int) : ICJPayDyVerifyService {
        /**
         * Records the verify id that the engine passes in.
         */
        var verifyId: String? = null
        override fun startVerify(context: Context?, verifyId: String, authToken: String, callback: ICJPayDyVerifyService.IDyVerifyCallback, customizedConfig: CustomizedConfig?) {
            this.verifyId = verifyId
            // Answers synchronously, inside startVerify, with message "msg" plus the code and no
            // extra data.
            callback.onResult(code, "msg$code", "pwd", null)
        }
        override fun certSign(activity: Activity?, callback: ICJPayDyVerifyService.IDyVerifyCallback) {}
        override fun certOperate(context: Context?, input: IJSBParams, output: JSBBaseOutput) {}
    }

    @Test
    fun doubleCheckPassesThenConfirmsAgainOrMapsTheFailure() {
        val passing = VerifyAnswer(0)
        // The service has to be registered before pay, because the double check looks it up while
        // the payment runs.
        CJPayServiceManager.getInstance().registerIService(ICJPayDyVerifyService::class.java, passing)
        val (_, recorder) = pay("T5", JSONObject().put("trade_amount", 100).put("balance", 500).put("need_double_check", true))
        assertEquals(0, await { recorder.payResult }.first)
        // The engine passed on a verify id of "verify_" plus the trade number.
        assertEquals("verify_T5", passing.verifyId)
        // containsAll checks that both states are present, not their order.
        assertTrue(recorder.states.containsAll(listOf(CJUnifyPayProcessState.DOUBLE_CHECK_START, CJUnifyPayProcessState.DOUBLE_CHECK_SUCCESS)))

        // The verify SDK's 4 blocks the payment; nothing is confirmed.
        CJPayServiceManager.getInstance().registerIService(ICJPayDyVerifyService::class.java, VerifyAnswer(4))
        val (_, blocked) = pay("T6", JSONObject().put("trade_amount", 100).put("balance", 500).put("need_double_check", true))
        // Answer 4 maps to BLOCK with no message.
        assertEquals(CJUnifyDoubleCheckResult.BLOCK to null, await { blocked.doubleCheck })
        // The order stays NEW because no confirm was sent.
        assertEquals("NEW", UnifyPayBackendState.orders["T6"]?.status)
    }

    @Test
    fun certSignWithoutSignDataFailsTheConfirm() {
        // The double check passes with its own signature; the cert sign then answers 0 with no sign data.
        CJPayServiceManager.getInstance().registerIService(ICJPayDyVerifyService::class.java, object : ICJPayDyVerifyService {
            override fun startVerify(context: Context?, verifyId: String, authToken: String, callback: ICJPayDyVerifyService.IDyVerifyCallback, customizedConfig: CustomizedConfig?) =
                callback.onResult(0, "", "cert", "{\"sign_data\":\"check_sign\",\"cert_sn\":\"sn1\"}")
            // The cert sign reports 0 but returns no data.
            override fun certSign(activity: Activity?, callback: ICJPayDyVerifyService.IDyVerifyCallback) = callback.onResult(0, "", "cert", null)
            override fun certOperate(context: Context?, input: IJSBParams, output: JSBBaseOutput) {}
        })
        // need_cert_sign is sent as the string "1".
        val (_, recorder) = pay("T7", JSONObject().put("trade_amount", 100).put("balance", 500).put("need_double_check", true).put("need_cert_sign", "1"))
        // Whichever of the two arrives first is compared. A pay result, being a Pair, could never
        // equal "0".
        assertEquals("0", await { recorder.finished ?: recorder.payResult })
        // The order is never confirmed and stays NEW.
        assertEquals("NEW", UnifyPayBackendState.orders["T7"]?.status)
    }

    @Test
    fun confirmParamsKeepTheButtonInfoExtBesideTheCallersExts() {
        // Only the verify and confirm params are set; everything else keeps its default.
        val params = CJUnifyPayProcessParams(verifyParams = JSONObject().put("button_info_ext", "retry"),
            tradeConfirmParams = JSONObject().put("exts", JSONObject().put("scene", "front")).put("bind_card_ext", "b1"))
        val exts = CJUnifyHttpParamsUtils.createTradeConfirmParams(activity, hostInfo, "bytepay.cashdesk.trade_confirm", params).exts
        // button_info_ext comes from the verify params and lands in the confirm exts.
        assertEquals("retry", exts.optString("button_info_ext"))
        // The caller's own exts keys survive the merge.
        assertEquals("front", exts.optString("scene"))
        // A top-level bind_card_ext from tradeConfirmParams also ends up inside exts.
        assertEquals("b1", exts.optString("bind_card_ext"))
    }
}

/*
 * Checks CJPayIntelligenceService.executePiTask for retain dialogs. The rule task decides a window
 * once per trade. The Pitaya task, when it fails, falls back to the available windows and reports
 * the failure as an event. Faulty, slow or unavailable runs return err_code values. setUp clears
 * isAvailable, sets the decision timeout, initialises the SDK and waits up to 5 s for isAvailable
 * to turn true, so no test starts before the engine has its script. Events reach the test through
 * an observer on CJPayCallBackCenter, which tearDown removes along with the settings.
 */
package com.android.ttcjpaysdk.clientdecision

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.clientdecision.CJPayIntelligenceService.CJPayRetainType
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.infra.base.api.pitaya.PitayaService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The retain decision: the bundled rule on the engine stand-in, the Pitaya fallback and the error codes. */
@RunWith(RobolectricTestRunner::class)
class CJPayIntelligenceServiceTest {
    private val events = mutableListOf<Pair<String, JSONObject>>()

    @Before
    fun setUp() {
        // Cleared first so the wait below sees readiness from this init, not a value left by an
        // earlier test.
        CJPayIntelligenceService.isAvailable = false
        // A cold test JVM may take longer than the default 200 ms for the first script call.
        settings(JSONObject())
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // Bounded wait: if the service is still not available after 5 s, the tests go on anyway
        // and fail on their asserts.
        val end = System.currentTimeMillis() + 5000
        while (!CJPayIntelligenceService.isAvailable && System.currentTimeMillis() < end) Thread.sleep(10)
        CJPayCallBackCenter.getInstance().setObserver(object : CJPayCallBackCenter.Observer {
            override fun onEvent(event: String, params: JSONObject) { events.add(event to params) }
            override fun onMonitor(serviceName: String, params: JSONObject) {}
        })
    }

    @After
    fun tearDown() {
        CJPayCallBackCenter.getInstance().setObserver(null)
        CJPaySettingsManager.getInstance().updateSettings(JSONObject())
    }

    /**
     * Every update also sets cjpay_client_decision_timeout, 5000 ms unless given, so a test that
     * replaces the settings keeps a long timeout.
     */
    private fun settings(json: JSONObject, timeoutMs: Long = 5000) =
        CJPaySettingsManager.getInstance().updateSettings(json.put("cjpay_client_decision_timeout", timeoutMs))

    private fun params(vararg pairs: Pair<String, Any>) = JSONObject().apply { pairs.forEach { put(it.first, it.second) } }

    @Test
    fun ruleDecidesRetainWindowOncePerTrade() {
        val verify = params("process" to "Verify", "function" to "Password", "trade_no" to "t1")
        val first = CJPayIntelligenceService.executePiTask(CJPayRetainType.CJPayIntelligenceTaskGetRetainDialogViaRule, verify)
        assertTrue(first.isSuccess)
        assertEquals("verify_retain", first.data.getString("sub_type"))
        assertEquals("1", first.data.getString("is_client_decision"))
        // Same trade_no t1: the second call gets sub_type none and rule_id shown_once instead of a
        // second window.
        val again = CJPayIntelligenceService.executePiTask(CJPayRetainType.CJPayIntelligenceTaskGetRetainDialogViaRule, verify)
        assertEquals("none", again.data.getString("sub_type"))
        assertEquals("shown_once", again.data.getString("rule_id"))
    }

    @Test
    fun pitayaTaskFailureFallsBackToAvailableWindows() {
        val input = params("has_voucher" to true, "available_wnd_types" to JSONArray().put("default_retain"))
        val result = CJPayIntelligenceService.executePiTask(CJPayRetainType.CJPayIntelligenceTaskGetRetainDialog, input, "retain", "cashier")
        assertEquals("default_retain", result.data.getString("sub_type"))
        assertEquals("fallback_available", result.data.getString("rule_id"))
        // single() also fails the test unless exactly one such failure event was sent.
        val failed = events.single { it.first == "wallet_rd_pitaya_run_task_fail" }.second
        assertEquals("-3", failed.getString("code"))

        // Users in the experiment vid skip the engine task.
        events.clear()
        // With vid 77 both in this setting and in the input's abtest_vids, no task failure event
        // is expected.
        settings(JSONObject().put("cjpay_retain_experiment_vid", "77"))
        CJPayIntelligenceService.executePiTask(CJPayRetainType.CJPayIntelligenceTaskGetRetainDialog, input.put("abtest_vids", "12,77"), "retain", "cashier")
        assertTrue(events.none { it.first == "wallet_rd_pitaya_run_task_fail" })
    }

    @Test
    fun errorCodes() {
        val engine = CJServiceManager.getServiceNonNull(PitayaService::class.java)
        // Each call replaces decideWndType in the engine and then runs the rule task with empty
        // input, returning its err_code.
        fun ruleCode(script: String): String {
            engine.evaluateJavaScript(script)
            val result = CJPayIntelligenceService.executePiTask(CJPayRetainType.CJPayIntelligenceTaskGetRetainDialogViaRule, JSONObject())
            assertFalse(result.isSuccess)
            return result.data.getString("err_code")
        }
        assertEquals("-5", ruleCode("function decideWndType(input) { return 'not json'; }"))
        assertEquals("-7", ruleCode("function decideWndType(input) { return ''; }"))
        // The timeout drops to 200 ms while the next script busy-waits 600 ms, so that call is
        // expected to end with -1.
        settings(JSONObject(), timeoutMs = 200)
        assertEquals("-1", ruleCode("function decideWndType(input) { var t = Date.now(); while (Date.now() - t < 600) {} return '{}'; }"))

        // With isAvailable false the task returns -2, even though the engine still holds a script.
        CJPayIntelligenceService.isAvailable = false
        assertEquals("-2", CJPayIntelligenceService.executePiTask(CJPayRetainType.CJPayIntelligenceTaskGetRetainDialogViaRule, JSONObject()).data.getString("err_code"))
    }
}

/*
 * Tests the pay-code flow against CodeTestSupport's backend. FkmHomeActivity shows a code the
 * backend issued and, when settings enable it, a payee-code entry. FkmCodeServiceEngine.applyCode
 * falls back to an offline code when online codes are off, and reports failure reasons that depend
 * on backend state, login and reachability. apply turns the callback into a value the test can
 * assert on.
 */
package com.bytedance.ttcjpaysdk.code

import android.app.Activity
import android.widget.TextView
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.stub.backend.CodeBackendState
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.common.router.CJPayCodeRouter
import com.bytedance.ttcjpaysdk.code.fkm.R
import com.bytedance.ttcjpaysdk.code.fkm.code.FkmCodeServiceEngine
import com.bytedance.ttcjpaysdk.code.fkm.code.callback.CodeGenerateCallback
import com.bytedance.ttcjpaysdk.code.fkm.code.model.CodeGenerateResult
import com.bytedance.ttcjpaysdk.code.fkm.code.model.FkmCodeType
import com.bytedance.ttcjpaysdk.code.fkm.home.FkmHomeActivity
import com.bytedance.ttcjpaysdk.code.fkm.model.FkmValidStatus
import com.bytedance.ttcjpaysdk.code.skm.view.CJSkmPayeeCodeActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The pay-code page: code apply (online, offline fallback, failures) and its payee-code entry. */
@RunWith(RobolectricTestRunner::class)
class PayCodeTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        host = CodeTestSupport.start()
    }

    @After
    fun tearDown() = CodeTestSupport.stop()

    /**
     * Collects callbacks in a list and waits until the first one arrives; any later results are
     * ignored.
     */
    private fun apply(): CodeGenerateResult {
        val results = mutableListOf<CodeGenerateResult>()
        FkmCodeServiceEngine().applyCode(object : CodeGenerateCallback {
            override fun onCodeGenerated(result: CodeGenerateResult) {
                results.add(result)
            }
        })
        return CodeTestSupport.await { results.firstOrNull() }
    }

    @Test
    fun payCodePageShowsOnlineCodeAndOpensPayeeCode() {
        // Enables the payee-code entry through settings. The test clears the settings again at its
        // end.
        CJPaySettingsManager.getInstance().updateSettings(JSONObject().put("cjpay_fkm_settings", JSONObject().put("home_ui_config", JSONObject().put("show_skm_entry", true))))
        assertTrue(CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/fkm_main_page"))
        val page = CodeTestSupport.nextStarted(host, FkmHomeActivity::class.java)
        // ifEmpty turns blank text into null, so await keeps polling until a code is shown.
        val code = CodeTestSupport.await { page.findViewById<TextView>(R.id.fkm_code_value).text.toString().ifEmpty { null } }
        assertTrue(CodeBackendState.issuedCodes.containsKey(code))
        page.findViewById<android.view.View>(R.id.id_skm_entry).performClick()
        // The payee-code page opened from the entry receives FKM as its source extra.
        assertEquals("FKM", CodeTestSupport.nextStarted(page, CJSkmPayeeCodeActivity::class.java).intent.getStringExtra("source"))
        CJPaySettingsManager.getInstance().updateSettings(JSONObject())
    }

    @Test
    fun applyFallsBackToOfflineAndReportsFailures() {
        CodeBackendState.onlineAvailable = false
        // With online codes off the apply still succeeds, giving an OFFLINE code of 18 characters;
        // the code value doubles as the assertion message.
        val offline = apply()
        assertEquals(FkmCodeType.OFFLINE, offline.codeType)
        assertTrue(offline.codeValue, offline.isSuccess() && offline.codeValue.length == 18)

        // Setting this user's backend codeStatus makes the apply fail with reason 140004 and
        // failStatus KICK_ACTIVATE.
        CodeBackendState.codeStatus[CodeTestSupport.UID] = "KICK_ACTIVATE"
        val kicked = apply()
        assertEquals("140004", kicked.reason)
        assertEquals(FkmValidStatus.KICK_ACTIVATE, kicked.failStatus)

        // An empty host user id gives reason CC200002. The real id is restored before the next
        // step.
        CJEnv.init(RuntimeEnvironment.getApplication(), hostUserId = "")
        assertEquals("CC200002", apply().reason)

        CJEnv.init(RuntimeEnvironment.getApplication(), hostUserId = CodeTestSupport.UID)
        // With onlineAvailable still false and codeStatus still set, the stopped server makes the
        // apply report reason 140002.
        CodeTestSupport.stopServer()
        assertEquals("140002", apply().reason)
    }
}

/*
 * Exercises CJPayCodeRouter's nfc_redirect and nfc_pay schemas against the backend started by
 * CodeTestSupport. A redirect with a token opens NfcPayActivity with the token and a code the
 * backend issued, and the test polls its status view until the payment succeeds. With Bluetooth on
 * and advertise permission granted, the pay page advertises its code in BLE manufacturer data.
 * Redirect outcomes depend on login, the device id and NfcExperimentHandler; binding an unknown or
 * empty code shows a failure status.
 */
package com.bytedance.ttcjpaysdk.code

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.widget.TextView
import com.android.ttcjpaysdk.stub.backend.CodeBackendState
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.common.nfc.NfcExperimentHandler
import com.bytedance.ttcjpaysdk.code.common.router.CJPayCodeRouter
import com.bytedance.ttcjpaysdk.code.fkm.home.FkmHomeActivity
import com.bytedance.ttcjpaysdk.code.fkm.nfc.NfcPayActivity
import com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth.NfcPayBleManager
import com.bytedance.ttcjpaysdk.code.fkm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** An NFC tag's redirect (verify token, then the strategy) and the NFC pay session it leads to. */
@RunWith(RobolectricTestRunner::class)
class NfcPayTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        host = CodeTestSupport.start()
    }

    @After
    fun tearDown() = CodeTestSupport.stop()

    private fun status(activity: NfcPayActivity) = activity.findViewById<TextView>(R.id.nfc_pay_status).text.toString()

    @Test
    fun tagTokenLeadsToNfcPayThatBindsAndPolls() {
        // routeToTargetPage returns true when it takes the schema. The page then opens
        // asynchronously, so nextStarted waits for it.
        assertTrue(CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/nfc_redirect?token=tk1&tid=pos1"))
        val pay = CodeTestSupport.nextStarted(host, NfcPayActivity::class.java)
        assertEquals("tk1", pay.intent.getStringExtra("token"))
        // The code in the intent must be one the backend issued, so it was fetched from the
        // backend during the redirect.
        assertTrue(CodeBackendState.issuedCodes.containsKey(pay.intent.getStringExtra("code")))
        // Polls the status text until it contains SUCCEED, then compares the whole text.
        assertEquals("支付状态：SUCCEED", CodeTestSupport.await { status(pay).takeIf { it.contains("SUCCEED") } })
    }

    @Test
    fun payAdvertisesItsCodeOverBluetoothLe() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // The adapter state and BLUETOOTH_ADVERTISE are set before routing, so both are in effect
        // when the pay page starts.
        shadowOf(adapter).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)
        val code = "281234567890123456"
        CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/nfc_pay?code=$code&token=tk1")
        CodeTestSupport.nextStarted(host, NfcPayActivity::class.java)
        val advertised = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData
        // The manufacturer data under NfcPayBleManager.MANUFACTURER_ID holds the code's bytes,
        // read back here with the default charset.
        assertEquals(code, String(advertised.manufacturerSpecificData[NfcPayBleManager.MANUFACTURER_ID]))
        // Waits for the controller's success log line for this exact code under the tag
        // Fkm-NfcPayController.
        CodeTestSupport.await { ShadowLog.getLogsForTag("Fkm-NfcPayController").firstOrNull { it.msg == "notifyIotByBluetooth: success, code=$code" } }
    }

    @Test
    fun redirectStrategies() {
        // No login: CC200002 -> NO_LOGIN, a toast, nothing opened.
        CJEnv.init(RuntimeEnvironment.getApplication(), hostUserId = "")
        CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/nfc_redirect?token=tk1&tid=pos1")
        // Waits for any toast to appear, then checks its text against the expected prompt.
        CodeTestSupport.await { ShadowToast.getTextOfLatestToast() }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // Unknown device: CC300001 -> ERROR; with the no-NFC experiment the pay-code page opens instead.
        CJEnv.init(RuntimeEnvironment.getApplication(), hostUserId = CodeTestSupport.UID)
        NfcExperimentHandler.allowBizByNoNfcWay(true)
        CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/nfc_redirect?token=tk1")
        // Nothing else is asserted here. nextStarted fails if another activity opens, or if none
        // opens within 10 s.
        CodeTestSupport.nextStarted(host, FkmHomeActivity::class.java)
        // No token: not a redirect.
        assertFalse(CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/nfc_redirect?tid=pos1"))
    }

    @Test
    fun bindOfAnUnknownCodeFailsWithoutRetry() {
        // The backend never issued code 280000. The status is polled until it starts with the
        // failure prefix and must carry 20003.
        CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/nfc_pay?code=280000&token=tk9")
        val pay = CodeTestSupport.nextStarted(host, NfcPayActivity::class.java)
        assertEquals("支付失败（20003）", CodeTestSupport.await { status(pay).takeIf { it.startsWith("支付失败") } })
        CJPayCodeRouter.routeToTargetPage(host, "sslocal://codepay/nfc_pay?code=&token=tk9")
        val empty = CodeTestSupport.nextStarted(host, NfcPayActivity::class.java)
        // The status is read without waiting, so it is already set when the page is built for an
        // empty code.
        assertEquals("支付失败（10002）", status(empty))
        // Drains the looper so that work posted by the empty-code page finishes inside this test.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}

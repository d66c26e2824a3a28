package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.SignBackendState
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.api.account.CJHostLoginParams
import com.bytedance.caijing.sdk.infra.base.api.account.HostLoginResultCallback
import com.bytedance.caijing.sdk.infra.base.api.account.ICJPaySwitchAccountCallback
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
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
class SignStdPageTest {
    private val backend = CJPayBackendStub()
    private val results = mutableListOf<Int>()

    @Before
    fun setUp() {
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        CJServiceManager.register(CJAccountService::class.java, object : CJAccountService {
            override fun hostShowLogin(activity: android.app.Activity, params: CJHostLoginParams, callback: HostLoginResultCallback) = callback.onResult(0, "")
            override fun showSwitchAccount(activity: android.app.Activity, callback: ICJPaySwitchAccountCallback) = callback.onSwitchAccountResult()
            override fun allUidList(): List<String> = listOf("u1")
        })
        CJPayCallBackCenter.getInstance().setPayResultCallback { results.add(it) }
        SignBackendState.signed.clear()
        SignBackendState.uidsWithoutPwd.clear()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun idle() {
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(60)
        }
    }

    @Test
    fun stdSignFromTheEntryShowsTheCompletePageAndReportsSuccess() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CJPaySignOnlyActivity::class.java)
            .putExtra("pre_entrustweb_id", "std-1").putExtra("app_id", "a1").putExtra("merchant_id", "m1")
            .putExtra("sign_page", "std")
        val activity = Robolectric.buildActivity(CJPaySignOnlyActivity::class.java, intent).setup().get()
        idle()
        val page = activity.signManager!!.rootView.getChildAt(0) as ViewGroup
        assertEquals("Merchant m1", (page.getChildAt(0) as TextView).text.toString())

        (page.getChildAt(2) as Button).performClick()
        idle()
        val complete = ShadowDialog.getLatestDialog() as CJPaySignCompletePage
        assertEquals("SUCCESS", complete.resultBean.sign_status)
        complete.button.performClick()
        idle()
        assertEquals(listOf(0), results)
        assertTrue(activity.isFinishing)
    }
}

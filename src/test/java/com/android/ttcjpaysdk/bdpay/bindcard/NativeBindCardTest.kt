/*
 * Drives the native bind-card flow against a local backend stub under Robolectric and checks which
 * screen each member state leads to. setUp points the SDK at the stub, initialises it, resets the
 * stub's member flags and gives the device an internet connection. start() then launches the flow
 * from a plain host activity and records every entrance result. Each test sets the flags it needs
 * before calling start(), because the screens follow the stub's answers at that moment. Tests then
 * wait with idleUntil until a fragment, view or started activity shows up.
 */
package com.android.ttcjpaysdk.bdpay.bindcard

import com.android.ttcjpaysdk.bdpay.idleUntil
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService
import com.android.ttcjpaysdk.base.service.ICJPayNormalBindCardService.BindCardType
import com.android.ttcjpaysdk.base.service.INormalBindCardCallback
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.bdpay.bindcard.normal.ui.activity.CJPayCardBinActivity
import com.android.ttcjpaysdk.bindcard.base.ui.VerifyPwdSafeFragment
import com.android.ttcjpaysdk.bindcard.base.utils.BindCardCommonInfoUtil
import com.android.ttcjpaysdk.stub.backend.BdpayBackendState
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.thirdparty.activity.CJPayLimitErrorActivity
import com.android.ttcjpaysdk.thirdparty.view.PwdEditText
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.ss.android.ugc.aweme.cjplugin.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeBindCardTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own stub on its own
     * port.
     */
    private val backend = CJPayBackendStub()
    /**
     * Entrance results in the order the callback delivers them; fetchUrlBranches clears the list
     * between runs so first() reads the latest one.
     */
    private val entrance = mutableListOf<String>()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // start() returns the port the stub listens on, so it has to run before the loopback URL
        // can be built.
        CJPayParamsUtils.serverUrl = "http://127.0.0.1:${backend.start()}"
        CJPaySdkInit.init(RuntimeEnvironment.getApplication())
        // Every flag is reset here because the member state lives in BdpayBackendState rather than
        // in this instance, and fetchUrlBranches changes has_pwd, limited and conflict. The
        // baseline is a password that is set and five tries left.
        BdpayBackendState.member.put("has_pwd", true).put("skip_pwd", false).put("limited", false)
            .put("conflict", false).put("tries_left", 5)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A device on the internet (the password page checks it before sending).
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @After
    fun tearDown() = backend.stop()

    private fun start() {
        // The merchant_id m1 here is what the conflict URL in fetchUrlBranches ends with.
        val bean = NormalBindCardBean().apply {
            type = ICJPayNormalBindCardService.SourceType.MyBindCard
            bindCardInfo = "{}"
            hostInfoJSON = JSONObject().put("merchant_id", "m1").put("app_id", "a1")
        }
        CJPayServiceManager.getInstance().getIService(ICJPayNormalBindCardService::class.java)
            .startBindCardProcess(activity, BindCardType.TYPE_INDEPENDENT, bean, object : INormalBindCardCallback {
                override fun onEntranceResult(result: String) { entrance.add(result) }
                override fun onBindCardCancel(cancelReason: String?) {}
                override fun useNativeProcess(): Boolean = true
            })
    }

    /**
     * The safe cast yields null until a fragment is added under this tag, which lets idleUntil
     * poll it.
     */
    private fun verifyFragment() = activity.supportFragmentManager.findFragmentByTag("verifyPwdFragment") as? VerifyPwdSafeFragment

    @Test
    fun passwordCheckThenCardBinPage() {
        start()
        idleUntil { verifyFragment()?.view != null }
        val fragment = verifyFragment()!!
        val pwd = fragment.requireView().findViewById<PwdEditText>(R.id.cj_pay_pwd_view)
        val tip = fragment.requireView().findViewById<TextView>(R.id.cj_pay_input_error_tip)
        // A wrong password makes the stub take one try off the five, so the error tip reads 4
        // tries left.
        pwd.setText("111111")
        idleUntil { tip.visibility == View.VISIBLE }
        // On failure the message shows the latest toast, in case the error went there instead of
        // to the tip.
        assertEquals(ShadowToast.getTextOfLatestToast(), "Wrong password, 4 tries left", tip.text.toString())
        pwd.setText("123456")
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(CJPayCardBinActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Only the first character of the stored sign order number is checked.
        assertEquals("sign order", "B", BindCardCommonInfoUtil.getBindCardInfoSPModel()!!.url_params.sign_order_no.take(1))
        assertEquals(listOf("1"), entrance)
    }

    @Test
    fun fetchUrlBranches() {
        // No password yet: the card-bin page opens at once, to set one afterwards.
        BdpayBackendState.member.put("has_pwd", false)
        start()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the shadow's queue, so the next peek waits for
        // an activity started by the following run.
        assertEquals(CJPayCardBinActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(BindCardCommonInfoUtil.getBindCardInfoSPModel()!!.goSetPwd)

        // A limited account: the limit page, entrance "0".
        BdpayBackendState.member.put("limited", true)
        entrance.clear()
        // has_pwd is still false from the first run, yet the limit page opens, so the limited
        // answer takes precedence.
        start()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(CJPayLimitErrorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("0", entrance.first())

        // Authorised at another merchant: the conflict page in the H5 container.
        BdpayBackendState.member.put("limited", false).put("conflict", true)
        start()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val url = shadowOf(activity).nextStartedActivity.getStringExtra("url")
        assertNotNull(url)
        // merchant_id=m1 comes from the bean's host info, and the url itself is the failure
        // message.
        assertTrue(url, url!!.endsWith("merchant_id=m1&service=122&source=sdk"))
    }

    @Test
    fun lockedPasswordShowsServerDialog() {
        // With no tries left, even the right password below ends in the server's lock dialog.
        BdpayBackendState.member.put("tries_left", 0)
        start()
        idleUntil { verifyFragment()?.view != null }
        verifyFragment()!!.requireView().findViewById<PwdEditText>(R.id.cj_pay_pwd_view).setText("123456")
        // Returns the last CJPayCommonDialog shown, or null until one appears, so idleUntil can
        // poll it.
        fun serverDialog() = org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<com.android.ttcjpaysdk.base.ui.dialog.CJPayCommonDialog>().lastOrNull()
        idleUntil { serverDialog() != null }
        val dialog = serverDialog()!!
        assertEquals("Password locked", dialog.titleView.text.toString())
        assertEquals("Forgot password", dialog.singleButton.text.toString())
    }
}

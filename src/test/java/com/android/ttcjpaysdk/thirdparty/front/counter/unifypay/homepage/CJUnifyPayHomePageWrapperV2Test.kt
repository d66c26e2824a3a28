package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.content.Intent
import android.os.Looper
import com.android.ttcjpaysdk.base.ui.data.CJPayButtonInfo
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
import com.android.ttcjpaysdk.stub.backend.UnifyPayBackendState
import com.android.ttcjpaysdk.stub.backend.VerifyBackendState
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.DyPayUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.bean.DyPayData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.model.UnifyPreVerifyType
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.preverify.vm.UnifyPreVerifyPasswordVM
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import com.ss.android.ugc.aweme.lite.cj_plugin.R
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
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The unified cashier from its start, CJUnifyPayActivity with the host's order, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CJUnifyPayHomePageWrapperV2Test {
    private val stub = CJPayBackendStub()
    private lateinit var controller: ActivityController<CJUnifyPayActivity>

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

    /** Idles the main looper, moving its clock on, until [result] gives an answer. */
    private fun <T> await(result: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            result()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer within 15 s")
    }

    /** The host opens the cashier with the order [tradeNo]; the home page once the session is created. */
    private fun open(tradeNo: String, ext: JSONObject = JSONObject().put("trade_amount", 100).put("balance", 500)): Pair<CJUnifyPayActivity, CJUnifyPayHomePageWrapperV2> {
        val order = JSONObject().put("merchant_id", "m1").put("app_id", "a1").put("trade_no", tradeNo).put("ext_params", ext)
        val intent = Intent(RuntimeEnvironment.getApplication(), CJUnifyPayActivity::class.java)
            .putExtra(CJUnifyPayActivity.KEY_ORDER, order.toString())
        controller = Robolectric.buildActivity(CJUnifyPayActivity::class.java, intent).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.ys) as CJUnifyPayHomePageFragment
        return activity to await { fragment.wrapper as? CJUnifyPayHomePageWrapperV2 }
    }

    private fun resultCode(activity: CJUnifyPayActivity): Int = await { activity.takeIf { it.isFinishing } }.let { shadowOf(it).resultCode }

    @Test
    fun payWithThePasswordFromTheStart() {
        val (activity, wrapper) = open("H1")
        // A user with a password pays after the embedded password step: the page opens on it.
        assertEquals(UnifyPayHomepageState.VERIFY_STATE, wrapper.homepageState)
        // The user types the password into the step's input.
        val pwdStep = wrapper.preVerifyManager.getVerifyVM(UnifyPreVerifyType.VERIFY_TYPE_PWD) as UnifyPreVerifyPasswordVM
        pwdStep.pwdWrapper!!.inputLayout.pwdInput.pwdEditText.setText(VerifyBackendState.password)
        assertEquals(0, resultCode(activity))
        assertEquals("SUCCESS", UnifyPayBackendState.orders["H1"]?.status)
    }

    @Test
    fun theClosedCashierDropsTheHostsDyPayData() {
        val (_, wrapper) = open("H6")
        DyPayUtils.putData(wrapper.globalDataKey, DyPayData())
        controller.destroy()
        assertNull(DyPayUtils.getData(wrapper.globalDataKey))
    }

    @Test
    fun aWrongPasswordShowsThePageAgainWithTheTriesLeft() {
        val (activity, wrapper) = open("H5")
        val pwdStep = wrapper.preVerifyManager.getVerifyVM(UnifyPreVerifyType.VERIFY_TYPE_PWD) as UnifyPreVerifyPasswordVM
        val pwd = pwdStep.pwdWrapper!!
        pwd.inputLayout.pwdInput.pwdEditText.setText("111111")
        // The step shows the answer's tip on the page again, with an empty field for the next try.
        await { pwd.pageDescView.takeIf { it.isShown } }
        assertEquals("Wrong password, 2 tries left", pwd.pageDescView.text.toString())
        assertTrue(pwd.inputLayout.pwdInput.pwdEditText.isShown)
        assertEquals("", pwd.inputLayout.pwdInput.pwdEditText.text.toString())
        pwd.inputLayout.pwdInput.pwdEditText.setText(VerifyBackendState.password)
        assertEquals(0, resultCode(activity))
    }

    @Test
    fun stateIsChosenFromTheRenderInfoAndTheVerifyStrategy() {
        val (_, wrapper) = open("H2")
        val render = CJUnifyPayGlobalData.getData(wrapper.globalDataKey)!!.renderInfo!!
        fun launchState(showStyle: String, initialStyle: String): UnifyPayHomepageState {
            render.cashdesk_show_conf.homepage_show_style = showStyle
            render.initial_show_style = initialStyle
            wrapper.decideCurrentHomepageState(null, true)
            return wrapper.homepageState
        }
        // confirm first, then the front home page, then the expanded list; else the password step.
        assertEquals(UnifyPayHomepageState.CONFIRM_STATE, launchState("confirm", "expand"))
        assertEquals(UnifyPayHomepageState.FRONT_HOMEPAGE_STATE, launchState("front", "expand"))
        assertEquals(UnifyPayHomepageState.EXPAND_STATE, launchState("", "expand"))
        assertEquals(UnifyPayHomepageState.VERIFY_STATE, launchState("", ""))
        // Past the launch the show style is not read again; an explicit state is taken as it is.
        render.cashdesk_show_conf.homepage_show_style = "confirm"
        wrapper.decideCurrentHomepageState(null, false)
        assertEquals(UnifyPayHomepageState.VERIFY_STATE, wrapper.homepageState)
        wrapper.decideCurrentHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
        assertEquals(UnifyPayHomepageState.EXPAND_STATE, wrapper.homepageState)
    }

    @Test
    fun buttonInfoShowsTheErrorDialogWhoseActionEndsThePayment() {
        val (activity, wrapper) = open("H3")
        val fragment = wrapper.findHomePageFragment()!!
        // Only the dialog button types show a dialog.
        assertFalse(wrapper.handleButtonInfoWithLynxOrNativeIfNeeded(CJPayButtonInfo().apply { button_type = "1" }, null))
        val info = CJPayButtonInfo().apply {
            button_type = "2"; page_desc = "order already paid"; button_desc = "OK"; action = 1; button_status = "1"
        }
        assertTrue(wrapper.handleButtonInfoWithLynxOrNativeIfNeeded(info, null))
        val dialog = fragment.commonDialog!!
        assertTrue(dialog.isShowing)
        // Action 1 closes the cashier: the host gets 104.
        dialog.singleButton.performClick()
        assertEquals(104, resultCode(activity))
    }

    @Test
    fun backShowsTheRetainDialogOnceThenLeaves() {
        val (activity, wrapper) = open("H4")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The server has no retain card for this order: the native one shows; "stay" keeps the page.
        @Suppress("DEPRECATION") activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = wrapper.findHomePageFragment()!!.commonDialog!!
        assertTrue(dialog.isShowing)
        // With no retain texts from the server it shows the SDK's own.
        assertEquals(listOf("Give up this payment?", "Leave", "Keep paying"),
            listOf(dialog.contentView, dialog.leftButton, dialog.rightButton).map { it.text.toString() })
        dialog.rightButton.performClick()
        assertFalse(activity.isFinishing)
        // The retain dialog shows once per order: the next back (past the 1 s guard) leaves with 104.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertEquals(104, resultCode(activity))
    }
}

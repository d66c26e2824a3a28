package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.base.ui.widget.LoadingButton
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayMethodModuleParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.OptionShowInfoStorage
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.contract.CJUnifyPayMethodParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyMethodListScene
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.operation.CJUnifyPayOperationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home page's UI shell and its operation area, built and fed the way the V2 wrapper does it at its start. */
@RunWith(RobolectricTestRunner::class)
class CJUnifyPayHomePageUIModuleTest {
    private fun asset(assetType: String, title: String, amount: String, buttonLabel: String, vouchers: List<String> = emptyList()) = AssetInfoBean().apply {
        asset_meta_info.asset_type = assetType
        asset_meta_info.asset_id = assetType.lowercase()
        asset_basic_show_info.title = title
        asset_basic_show_info.status = "1"
        asset_extension_show_info.standard_show_amount = amount
        asset_extension_show_info.trade_confirm_button_label = buttonLabel
        val tag = AssetInfoBean.VoucherTag().apply { style_type = "default" }
        vouchers.forEach { v -> tag.label.add(AssetInfoBean.VoucherLabel().apply { type = "text"; text = v }) }
        asset_extension_show_info.voucher_msg_map.tag34.add(tag)
    }

    @Test
    fun rendersTheMethodsTheSelectedMethodAndThePayAndXCard() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        val renderInfo = UnifyCashierRenderInfo().apply {
            trade_info.trade_name = "Order 42"
            trade_info.trade_amount = 1000L
            asset_info.sub_asset_info_list.add(asset("BALANCE", "Balance", "10.00", "Pay with balance"))
            asset_info.sub_asset_info_list.add(asset("BANKCARD", "Bank card", "9.50", "", listOf("0.50 off")))
        }
        val storage = OptionShowInfoStorage()
        lateinit var methodModule: CJUnifyPayHomePageMethodModule
        val getParams = object : CJUnifyPayHomePageUIModule.ICJUnifyGetParams {
            override fun getCurrentTuple(): CJUnifyPayMethodTuple? = methodModule.methodTuple
            override fun isCurrentTupleSupported() = false
            override fun isThirdPayment() = false
            override fun isPreferredVerifyType() = false
            override fun isForeignCard() = false
            override fun isActiveTypePreferred() = false
            override fun isVerifyTypeEnabled(): Boolean? = null
            override fun isArrowDownForeMoreAsset() = false
            override fun isFrontHomePage() = false
            override fun getVoiceTipsText() = ""
            override fun getTitle() = ""
        }
        var confirms = 0
        val actions = object : CJUnifyPayHomePageUIModule.ICJUnifyPayActions {
            override fun onCloseClick() {}
            override fun onConfirmClick() { confirms++ }
            override fun onTopRightBtnShow() {}
            override fun onTopRightBtnClick() {}
            override fun onPayXRecClick(eventName: String, extraParams: Map<String, String>) {}
            override fun onContentTouchEvent(ev: MotionEvent, contentView: ConstraintLayout) {}
            override fun onPayAndXStateChange(optionType: String, choose: Boolean) {}
        }
        val config = CJUnifyPayHomePageUIModule.CJUnifyPageHomePageUIConfig(renderInfo, getParams, actions, 1L)
        val ui = CJUnifyPayHomePageUIModule(activity, root, config, UnifyPayHomepageState.EXPAND_STATE, HashMap(), storage)
        // As the wrapper: the selected method's change reaches the UI module through updateMethodTuple.
        val callback = object : CJUnifyPayHomePageMethodModule.PaymentMethodCallback {
            override fun onMethodSelected(tuple: CJUnifyPayMethodTuple) = ui.updateMethodTuple(tuple)
            override fun openMethodList() {}
        }
        val pageParams = object : CJUnifyPayMethodParams {
            override fun isExpandState() = true
            override fun isFrontHomepageState() = false
            override fun isStandalonePage() = true
            override fun isMethodAreaVisible() = ui.isMethodAreaShown
        }
        methodModule = CJUnifyPayHomePageMethodModule(activity, ui.scrollContainer, ui.getSelectMethodView(), storage, false, callback, pageParams, 1L)
        methodModule.renderMethodList(CJUnifyPayMethodModuleParams(renderInfo, null, CJUnifyMethodListScene.SCENE_INIT))
        ui.updatePreVerifyStrategy(null)
        ui.updateLayout(UnifyPayHomepageState.EXPAND_STATE, true)
        methodModule.showMethodList(CJUnifyMethodListScene.SCENE_INIT)
        ui.updateMethodTuple(methodModule.methodTuple!!)
        ui.onInitFinished()
        shadowOf(Looper.getMainLooper()).idle()

        val rows = ui.scrollContainer.getChildAt(0) as ViewGroup
        val confirm = root.findViewById<LoadingButton>(R.id.cj_unify_pay_confirm)
        val amount = root.findViewById<TextView>(R.id.cj_pay_unify_amount_text)
        assertEquals(2, rows.childCount)
        assertEquals("BALANCE", methodModule.methodTuple?.getRealAssetInfo()?.asset_meta_info?.asset_type)
        assertEquals("Pay with balance", confirm.buttonText)
        assertEquals("¥10.00", amount.text.toString())
        assertEquals("Order 42", root.findViewById<TextView>(R.id.cj_unify_pay_order_info).text.toString())

        // The bank card row: its amount and voucher tag show, and with no label of its own the
        // button falls back to the default text.
        rows.getChildAt(1).performClick()
        assertEquals("BANKCARD", methodModule.methodTuple?.getRealAssetInfo()?.asset_meta_info?.asset_type)
        assertEquals("¥9.50", amount.text.toString())
        assertEquals(activity.getString(R.string.cj_pay_unify_pay_initialize_button_text), confirm.buttonText)
        assertEquals(1, root.findViewById<ViewGroup>(R.id.fl_voucher_area_layout).childCount)

        confirm.performClick()
        assertEquals(1, confirms)

        // The pay-and-X offer of the render info: the operation manager shows its card in the
        // operation area, ticked as the server chose; unticking it reaches the manager and the page.
        renderInfo.pay_and_x_show_info.apply {
            show_type = "high_recommend"
            title = "Pay and sign"
            option_type = "sign"
            choose = true
        }
        val changes = ArrayList<Pair<String, Boolean>>()
        val operation = CJUnifyPayOperationManager(activity, ui.xRecTopView, ui.operationContainer, ui.operationBottomContainer,
            renderInfo, { methodModule.methodTuple }, storage, object : CJUnifyPayOperationManager.OperationCallback {
                override fun onPayAndXChange(optionType: String, choose: Boolean) { changes.add(optionType to choose) }
                override fun onReportEvent(ability: String, eventName: String, extraParams: Map<String, String>) {}
                override fun onTupleSelected(method: CJUnifyPayMethodTuple) {}
            }, null)
        val card = ui.operationContainer.getChildAt(0) as CJUnifyHighRecView
        val box = card.findViewById<CheckBox>(R.id.ayo)
        assertEquals("Pay and sign", card.titleText)
        assertTrue(box.isChecked && operation.isOperationSelected())
        box.performClick()
        assertFalse(operation.isOperationSelected())
        assertEquals(listOf("sign" to false), changes)
        // Choosing another method keeps the user's untick on the card and for the confirm.
        rows.getChildAt(0).performClick()
        operation.onMethodChanged(methodModule.methodTuple)
        assertFalse(operation.isOperationSelected())
        assertFalse((ui.operationContainer.getChildAt(0) as CJUnifyHighRecView).findViewById<CheckBox>(R.id.ayo).isChecked)
    }
}

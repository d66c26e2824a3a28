/*
 * A demo screen that fills a fixed set of CJInputView instances from its layout with sample
 * titles, hints, texts and error tips in several states: plain input, input with tips, input set
 * to false status, select-style fields, fields given a shared item list, and amount fields in LEFT
 * and RIGHT types. All setup runs once in onCreate after super.onCreate. Nothing is read back from
 * the views and no listeners are attached.
 */
package com.android.ttcjpaysdk.test

import android.os.Bundle
import android.widget.LinearLayout
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.theme.CJPayThemeUtils
import com.android.ttcjpaysdk.base.ui.component.input.AmountType
import com.android.ttcjpaysdk.base.ui.component.input.CJInputListItem
import com.android.ttcjpaysdk.base.ui.component.input.CJInputView

class CJDebugStdUIInputActivity: BaseActivity() {

    companion object

    /**
     * Nullable because it is only assigned in onCreate; later uses go through safe calls.
     */
    private var rootLayout: LinearLayout? = null

    /**
     * Supplies the layout resource id to BaseActivity; every R.id looked up in onCreate is
     * expected to be found in the activity's view hierarchy.
     */
    override fun getLayout(): Int {
        return R.layout.cj_debug_std_ui_input_activity_layout
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so it takes effect ahead of the base class's creation
        // steps and the view lookups below; moving it after super.onCreate changes that order.
        supportMultipleTheme()
        super.onCreate(savedInstanceState)
        rootLayout = findViewById(R.id.root)
        // The color is resolved from a theme attribute with this activity as context, so it
        // follows the active theme rather than a fixed value.
        rootLayout?.setBackgroundColor(CJPayThemeUtils.getColor(this, R.attr.cj_pay_color_white_ffffffff))
        // 可输入
        val inputView1 = findViewById<CJInputView>(R.id.cj_test_input_view)
        inputView1.setLeftTitle("手机号")
        inputView1.setInputEditHint("输入持卡人银行预留手机号")
        val inputView2 = findViewById<CJInputView>(R.id.cj_test_input_view_input_tips)
        inputView2.setLeftTitle("手机号")
        inputView2.setInputEditHint("输入持卡人银行预留手机号")
        inputView2.setInputTips("错误提示错误提示错误提示错误提示")
        // 不可输入
        val inputView3 = findViewById<CJInputView>(R.id.cj_test_input_view_input_disable)
        inputView3.setLeftTitle("手机号")
        inputView3.setInputText("中国银行储蓄卡（0330）")
        // Passing false is the only difference between this view and the first one apart from its
        // text: a title and preset text are set, but no hint.
        inputView3.setInputStatus(false)

        // 可点击
        val selectView1 = findViewById<CJInputView>(R.id.cj_test_input_view_select_hint)
        selectView1.setLeftTitle("证件类型")
        selectView1.setSelectHintText("请选择证件类型")
        val selectView2 = findViewById<CJInputView>(R.id.cj_test_input_view_select)
        selectView2.setLeftTitle("证件类型")
        selectView2.setSelectText("居民身份证")
        val selectView3 = findViewById<CJInputView>(R.id.cj_test_input_view_select_tips)
        selectView3.setLeftTitle("证件类型")
        selectView3.setSelectText("居民身份证")
        selectView3.setSelectTips("错误提示错误提示错误提示错误提示")
        // 不可点击
        val selectView4 = findViewById<CJInputView>(R.id.cj_test_input_view_select_disable)
        selectView4.setLeftTitle("证件类型")
        selectView4.setSelectText("居民身份证")
        // Same title and text as selectView2, with setSelectStatus(false) added, so the two sit
        // side by side for comparison.
        selectView4.setSelectStatus(false)

        // -------- 输入带选择器 LeftList--------------------------------------------------------------------
        val items = listOf<CJInputListItem>(
            CJInputListItem("身份证", "")
            , CJInputListItem("护照", "")
            , CJInputListItem("港澳通行证", "Passport")
            , CJInputListItem("台湾通行证", "Foreign Permanent Resident")
            , CJInputListItem("其他", "")
        )

        val left_list_input_1 = findViewById<CJInputView>(R.id.cj_test_input_view_left_list)
        // The activity itself is passed as the first argument to setItems.
        left_list_input_1.setItems(this, items)
        left_list_input_1.setInputEditHint("输入本人身份证号")
        val left_list_input_2 = findViewById<CJInputView>(R.id.cj_test_input_view_left_list_tips)
        left_list_input_2.setItems(this, items)
        left_list_input_2.setInputText("1234213423412")
        left_list_input_2.setInputTips("错误提示错误提示错误提示错误提示")
        val left_list_input_3 = findViewById<CJInputView>(R.id.cj_test_input_view_left_list_disable)
        left_list_input_3.setItems(this, items)
        left_list_input_3.setInputEditHint("输入本人身份证号")
        left_list_input_3.setInputStatus(false)

        // -------- 金额输入框 引导性--------------------------------------------------------------------
        val amount_input_hint_left = findViewById<CJInputView>(R.id.cj_test_input_view_left_amount_hint)
        // Each amount view gets its type first, then its hint or text, tips and flag, in that
        // order.
        amount_input_hint_left.setAmountType(AmountType.LEFT)
        amount_input_hint_left.setAmountEditHint("100元起投，1元整数倍递增")
        amount_input_hint_left.setAmountFlag("¥")
        val amount_input_text_left = findViewById<CJInputView>(R.id.cj_test_input_view_left_amount)
        amount_input_text_left.setAmountType(AmountType.LEFT)
        amount_input_text_left.setAmountEditText("200000")
        amount_input_text_left.setAmountFlag("¥")
        val amount_input_text_tips_left = findViewById<CJInputView>(R.id.cj_test_input_view_left_amount_tips)
        amount_input_text_tips_left.setAmountType(AmountType.LEFT)
        // The text "1" and the minimum-amount tip are both set directly. This activity compares no
        // values, so the tip appears because it is set, not because of any check here.
        amount_input_text_tips_left.setAmountEditText("1")
        amount_input_text_tips_left.setAmountTips("最低可转入100元，请重新输入")
        amount_input_text_tips_left.setAmountFlag("¥")

        // These three views mirror the three LEFT views above with identical strings, differing
        // only in AmountType.RIGHT.
        val amount_input_hint_right = findViewById<CJInputView>(R.id.cj_test_input_view_right_amount_hint)
        amount_input_hint_right.setAmountType(AmountType.RIGHT)
        amount_input_hint_right.setAmountEditHint("100元起投，1元整数倍递增")
        amount_input_hint_right.setAmountFlag("¥")
        val amount_input_text_right = findViewById<CJInputView>(R.id.cj_test_input_view_right_amount)
        amount_input_text_right.setAmountType(AmountType.RIGHT)
        amount_input_text_right.setAmountEditText("200000")
        amount_input_text_right.setAmountFlag("¥")
        val amount_input_text_tips_right = findViewById<CJInputView>(R.id.cj_test_input_view_right_amount_tips)
        amount_input_text_tips_right.setAmountType(AmountType.RIGHT)
        amount_input_text_tips_right.setAmountEditText("1")
        amount_input_text_tips_right.setAmountTips("最低可转入100元，请重新输入")
        amount_input_text_tips_right.setAmountFlag("¥")

        // The extras may be null when the activity starts without any, hence the safe call.
        val bundle = intent.extras
        bundle?.getString("schema")
    }
}

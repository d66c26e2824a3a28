/*
 * Opens CJDebugStdUIInputActivity with params that do not parse and checks that each sample
 * CJInputView shows its built-in state. The samples cover visible tips, disabled editing with
 * preset text, a select mode that hides the edit field, a left list with its first choice
 * selected, and an amount field with its currency flag.
 */
package com.android.ttcjpaysdk.test

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.ttcjpaysdk.base.ui.component.input.CJInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJDebugStdUIInputActivityTest {

    @Test
    fun showsTheInputStates() {
        // With "{bad" the screen keeps its default samples, so every check below reads a built-in
        // value.
        val activity = startScreen(CJDebugStdUIInputActivity::class.java, "{bad")
        val tips = activity.findViewById<CJInputView>(R.id.cj_test_input_view_input_tips)
        assertEquals(View.VISIBLE, tips.findViewById<TextView>(R.id.cj_pay_input_tips).visibility)
        val disabled = activity.findViewById<CJInputView>(R.id.cj_test_input_view_input_disable)
        assertFalse(disabled.findViewById<EditText>(R.id.cj_pay_input_edit).isEnabled)
        assertEquals("中国银行储蓄卡（0330）", disabled.inputText)
        val select = activity.findViewById<CJInputView>(R.id.cj_test_input_view_select)
        // In select mode the edit field is GONE, and the chosen text sits in cj_pay_input_select
        // instead.
        assertEquals(View.GONE, select.findViewById<View>(R.id.cj_pay_input_edit).visibility)
        assertEquals("居民身份证", select.findViewById<TextView>(R.id.cj_pay_input_select).text.toString())
        val list = activity.findViewById<CJInputView>(R.id.cj_test_input_view_left_list)
        assertEquals("身份证", list.selectedItem?.title)
        val amount = activity.findViewById<CJInputView>(R.id.cj_test_input_view_right_amount)
        assertEquals("¥", amount.findViewById<TextView>(R.id.cj_pay_input_amount_flag).text.toString())
        assertEquals("200000", amount.inputText)
    }
}

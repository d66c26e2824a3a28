/*
 * Robolectric tests for the SMS code input. The first checks that the layout's error tip becomes
 * visible with the given text, and that a six-digit entry typed into the inner view is read back
 * through inputStr and then cleared by isInputCompleted(true). The second checks that a view with
 * codeLength 4 keeps only the first four digits of a longer string.
 */
package com.android.ttcjpaysdk.base.ui.component.input

import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.android.ttcjpaysdk.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CJSmsCodeInputLayoutTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)

    @Test
    fun errorTipAndCompletedInput() {
        val layout = CJSmsCodeInputLayout(context, null)
        layout.configureInput(null, 0, "")
        layout.updateErrorTipView(true, "验证码错误")
        val error = layout.findViewById<TextView>(R.id.cj_sms_code_input_error_tip)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("验证码错误", error.text.toString())

        layout.findViewById<CJSmsCodeInputView>(R.id.cj_sms_code_input_view).setText("123456")
        assertEquals("123456", layout.inputStr)
        assertTrue(layout.isInputCompleted(true))
        // With true passed above, the check also clears the entry, so inputStr reads empty right
        // after it.
        assertEquals("", layout.inputStr)
    }

    @Test
    fun aShorterCodeLengthLimitsTheDigits() {
        val view = CJSmsCodeInputView(context).apply { codeLength = 4 }
        view.setText("123456")
        // The four-digit limit cuts "123456" to "1234".
        assertEquals("1234", view.text.toString())
    }
}

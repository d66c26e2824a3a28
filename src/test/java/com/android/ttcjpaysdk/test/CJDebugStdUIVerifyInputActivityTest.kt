/*
 * Exercises CJDebugStdUIVerifyInputActivity: the number keyboard typing into the password layout,
 * the SMS acquire button's countdown and re-acquire, and the style param that shows only the SMS
 * input.
 */
package com.android.ttcjpaysdk.test

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.ttcjpaysdk.base.ui.component.input.CJPwdInputLayout
import com.android.ttcjpaysdk.base.ui.component.keyboard.CJNumKeyboardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CJDebugStdUIVerifyInputActivityTest {

    @Test
    fun keyboardFeedsThePasswordAndSmsCountsDownThenReacquires() {
        val activity = startScreen(CJDebugStdUIVerifyInputActivity::class.java, "{bad")
        val keyboard = activity.findViewById<CJNumKeyboardView>(R.id.cj_pay_test_num_keyboard_view)
        assertEquals(View.VISIBLE, keyboard.visibility)
        // Keys are found by view tag. Typing "1" and "2" and then delete leaves one digit, so the
        // field reads "1".
        keyboard.findViewWithTag<View>("1").performClick()
        keyboard.findViewWithTag<View>("2").performClick()
        keyboard.findViewWithTag<View>(CJNumKeyboardView.KEY_DELETE).performClick()
        val pwd = activity.findViewById<CJPwdInputLayout>(R.id.cj_pay_pwd_input_layout)
        assertEquals("1", pwd.pwdEditText.text.toString())

        val acquire = activity.findViewById<TextView>(R.id.cj_sms_code_acquire_view)
        // The countdown starts as soon as the screen opens: the button begins disabled, with a
        // seconds suffix.
        assertFalse(acquire.isEnabled)
        assertTrue(acquire.text.toString().endsWith("s后重新获取"))
        // 61 s of looper time runs past the countdown, so the button is enabled with its
        // re-acquire text. Clicking it starts a new countdown and disables it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(acquire.isEnabled)
        assertEquals("重新获取", acquire.text.toString())
        acquire.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(acquire.isEnabled)
    }

    @Test
    fun style1ShowsOnlyTheSmsInput() {
        // style 1 makes the SMS layout visible and the password layout GONE.
        val activity = startScreen(CJDebugStdUIVerifyInputActivity::class.java, """{"style":1}""")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cj_pay_sms_code_input_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cj_pay_pwd_input_layout).visibility)
    }
}

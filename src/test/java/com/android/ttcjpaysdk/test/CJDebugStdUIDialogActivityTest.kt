/*
 * Clicks the show buttons of CJDebugStdUIDialogActivity and checks the CJPayStdUIDialog each one
 * opens: its texts, its enabled states, and its listeners, whose effects are read from the latest
 * toast. openDialog clicks, idles the main looper so the show is processed, and returns
 * ShadowDialog's latest dialog, so each call reads whichever dialog was shown last.
 */
package com.android.ttcjpaysdk.test

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CJDebugStdUIDialogActivityTest {

    private fun openDialog(activity: CJDebugStdUIDialogActivity, buttonId: Int): CJPayStdUIDialog {
        activity.findViewById<View>(buttonId).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast throws ClassCastException if the latest dialog is not a CJPayStdUIDialog. If
        // the click showed nothing, an earlier dialog is returned.
        return ShadowDialog.getLatestDialog() as CJPayStdUIDialog
    }

    @Test
    fun malformedParamsStillWireTheButtonsAndOpsReachTheirListener() {
        // "{not json" does not parse, and the screen is still expected to build its dialogs with
        // their listeners attached.
        val activity = startScreen(CJDebugStdUIDialogActivity::class.java, "{not json")
        val dialog = openDialog(activity, R.id.btn_show_6)
        assertTrue(dialog.isShowing)
        assertEquals("辅助操作", dialog.findViewById<TextView>(R.id.cj_pay_std_dialog_secondary_op).text.toString())
        // One primary click both dismisses the dialog and leaves "primary op click" as the latest
        // toast.
        dialog.findViewById<View>(R.id.cj_pay_std_dialog_primary_op).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("primary op click", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agreementCheckboxAndButtonsReachTheirListeners() {
        val activity = startScreen(CJDebugStdUIDialogActivity::class.java)
        val agreement = openDialog(activity, R.id.btn_show_2)
        agreement.findViewById<View>(R.id.cj_pay_std_dialog_agreement_checkbox).performClick()
        assertEquals("check box click: true", ShadowToast.getTextOfLatestToast())
        agreement.dismiss()
        val buttons = openDialog(activity, R.id.btn_show_97)
        buttons.findViewById<View>(R.id.cj_pay_std_dialog_give_up_btn).performClick()
        assertEquals("放弃", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun delayedOpsWaitTheirSeconds() {
        val activity = startScreen(CJDebugStdUIDialogActivity::class.java)
        val dialog = openDialog(activity, R.id.btn_show_10)
        val primary = dialog.findViewById<TextView>(R.id.cj_pay_std_dialog_primary_op)
        assertFalse(primary.isEnabled)
        // While disabled, the label carries the countdown suffix. Once 5 s of looper time pass,
        // the button is enabled and the suffix is gone.
        assertEquals("主操作 (5s)", primary.text.toString())
        // idleFor moves the paused looper's clock by 5 s and runs the delayed posts that fall due,
        // so the test does no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(primary.isEnabled)
        assertEquals("主操作", primary.text.toString())
    }
}

/*
 * Checks the popovers of CJDebugStdUIPopActivity through Robolectric's record of the last
 * PopupWindow shown by the application. texts walks a content view depth first, collecting the
 * text of every TextView in child order. Its list order therefore follows the layout, and views
 * that are neither TextView nor ViewGroup add nothing.
 */
package com.android.ttcjpaysdk.test

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CJDebugStdUIPopActivityTest {

    private fun latestPopover() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun paramsShowTheirTipsForTheirDuration() {
        // duration 5 counts in seconds: once idleFor moves the looper 5 s, the popover is no
        // longer showing.
        startScreen(CJDebugStdUIPopActivity::class.java, """{"text":"hello","direction":"left","duration":5}""")
        val popover = latestPopover()
        assertTrue(popover.isShowing)
        assertTrue(texts(popover.contentView).contains("hello"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(popover.isShowing)
    }

    @Test
    fun malformedParamsShowTheDefaultTipsAndButtonsShowPopovers() {
        val activity = startScreen(CJDebugStdUIPopActivity::class.java, "{bad")
        assertTrue(texts(latestPopover().contentView).contains("引导气泡"))
        // The start-up popover is dismissed first, so the popover checked next can only come from
        // the button click.
        latestPopover().dismiss()
        activity.findViewById<View>(R.id.cj_test_ui_pop_left_top_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(latestPopover().isShowing)
        // The button's popover holds the default text followed by a separate "›" TextView, in that
        // order.
        assertEquals(listOf("引导气泡", "›"), texts(latestPopover().contentView))
    }
}

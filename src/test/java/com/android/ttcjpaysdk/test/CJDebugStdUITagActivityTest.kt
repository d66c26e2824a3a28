/*
 * Checks what CJDebugStdUITagActivity shows for three inputs: the test=true query, a tag56 params
 * list, and params that do not parse. Tag views are compared by their tagsText list and voucher
 * views by their child count.
 */
package com.android.ttcjpaysdk.test

import android.view.View
import com.android.ttcjpaysdk.base.ui.component.tag.CJTagView
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJDebugStdUITagActivityTest {

    @Test
    fun testSchemaShowsTheSamples() {
        // params is an empty string, not null, so startScreen still builds the schema, with
        // "test=true&" placed before "params=".
        val activity = startScreen(CJDebugStdUITagActivity::class.java, "", query = "test=true&")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tag_container_1).visibility)
        assertEquals(6, activity.findViewById<CJTagView>(R.id.tag_view_1).tagsText.size)
        assertEquals(5, activity.findViewById<CJTagView>(R.id.tag_view_4).tagsText.size)
        assertEquals(5, activity.findViewById<CJVoucherView>(R.id.voucher_view_1).childCount)
        assertEquals(5, activity.findViewById<CJVoucherView>(R.id.voucher_view_2).childCount)
        val voucher = activity.findViewById<CJVoucherView>(R.id.voucher_view_1)
        // A click on the voucher view takes it from 5 children to 1.
        voucher.performClick()
        assertEquals(1, voucher.childCount)
    }

    @Test
    fun paramsTagsGoToTheViewOfTheirEventType() {
        val json = """{"tag56":[{"event_type":"default","style_type":"default","label":[{"type":"text","text":"立减5元"}]}]}"""
        val activity = startScreen(CJDebugStdUITagActivity::class.java, json)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tag_container_5).visibility)
        // A tag with event_type default lands in tag_view_5, while voucher_container_3 stays GONE.
        assertEquals(listOf("立减5元"), activity.findViewById<CJTagView>(R.id.tag_view_5).tagsText)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.voucher_container_3).visibility)
    }

    @Test
    fun malformedParamsShowNothing() {
        val activity = startScreen(CJDebugStdUITagActivity::class.java, "{bad")
        // With params that do not parse, both containers that params would fill stay GONE.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tag_container_5).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.voucher_container_3).visibility)
    }
}

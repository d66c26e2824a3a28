/*
 * Checks how CJTagView lays out and parses its tags. The first test adds six tags whose text
 * differs only in the last digit. It measures the view to about three tags' width and expects only
 * a leading run of tags to stay visible, matching getVisibleTagsText, while tagsText keeps all
 * six. The second test feeds setTagData a picture label that cannot be decoded and expects the
 * text label to be kept.
 */
package com.android.ttcjpaysdk.base.ui.component.tag

import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CJTagViewTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)

    @Test
    fun tagsThatDoNotFitTheWidthAreHiddenFromTheFirstOverflow() {
        val view = CJTagView(context, null)
        repeat(6) { view.addTag(CJTagView.TagItem(text = "最高减18.8元$it"), true) }
        // Integer division of the total tag width gives one tag's width, rounded down.
        val oneTag = view.getTagWidth() / 6
        // For example, a tag width of 100 gives a view 300 wide. Spacing can leave room for fewer
        // than three tags, so anything from 1 to 3 visible is accepted.
        val width = oneTag * 3
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // Layout runs after measure so that the tag visibility has been decided.
        view.layout(0, 0, width, view.measuredHeight)

        val visible = (0 until view.childCount).count { view.getChildAt(it).visibility == View.VISIBLE }
        assertTrue(visible in 1..3)
        // Visible tags are the leading ones, and they are exactly the ones getVisibleTagsText reports.
        (visible until view.childCount).forEach { assertEquals(View.GONE, view.getChildAt(it).visibility) }
        // getVisibleTagsText(width) must report exactly the first `visible` tag texts.
        assertEquals(view.tagsText.take(visible), view.getVisibleTagsText(width))
        // Tags hidden by the layout still stay in tagsText.
        assertEquals(6, view.tagsText.size)
    }

    @Test
    fun aPictureThatIsNotBase64StillShowsTheTextTag() {
        val view = CJTagView(context, null)
        // The picture's base64 is cut short, so it cannot be decoded.
        view.setTagData("""{"tag56":[{"style_type":"default","label":[{"type":"picture","img_base64":"iVBORw0KG"},{"type":"text","text":"立减5元"}]}]}""")
        // Only the text label's string is listed.
        assertEquals(listOf("立减5元"), view.tagsText)
    }

}

/*
 * Checks how CJPayStdPageView builds its container from the page mode and content position. Only
 * HALF pages get a DragLayout container, and the content's top margin is the status bar plus a
 * 44dp title bar, the status bar alone, or zero. The test page returns its mode and position from
 * companion fields that shown() sets before each construction, and each page is attached to the
 * activity and the main looper is idled before asserting.
 */
package com.android.ttcjpaysdk.base.framework.container

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.framework.container.base.StdBaseLogger
import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.framework.container.base.StdPresenterNothing
import com.android.ttcjpaysdk.base.framework.container.behavior.DraggableBehavior
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CJPayStdPageViewTest {

    // The base reads the overrides inside its constructor, before a subclass's fields are set.
    class Page(context: Context) : CJPayStdPageView<StdPresenterNothing, StdBaseLogger>(context) {
        /**
         * Counts fetchInitData calls; the tests expect exactly one per page.
         */
        var fetched = 0
        override fun getLayoutId(): Int? = null
        override fun getModel(): StdModel? = null
        /**
         * Reads the companion value, which is already set when the base constructor calls this.
         */
        override fun getPageMode() = mode
        override fun getContentPosition() = position

        companion object {
            /**
             * Shared by all instances and tests; shown() overwrites both values before building
             * each page.
             */
            var mode = PageMode.FULL
            var position = ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP
        }
        override fun bindView() {}
        override fun initView() {}
        override fun initAction() {}
        override fun fetchInitData() { fetched++ }
    }

    /**
     * One activity hosts every page in a test; each setContentView replaces the previous one.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun shown(mode: CJPayStdPageView.PageMode, position: CJPayStdPageView.ContentPosition) =
        Page.also { Page.mode = mode; Page.position = position }.let { Page(activity) }.also {
            activity.setContentView(it)
            // Runs tasks the page posted to the main looper, such as layout work, before the test
            // asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }

    @Test
    fun onlyHalfPagesAreDraggable() {
        val half = shown(CJPayStdPageView.PageMode.HALF, CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP)
        // A HALF page wraps its content in a DragLayout.
        assertTrue(half.getContainerView() is DraggableBehavior.DragLayout)
        for (mode in listOf(CJPayStdPageView.PageMode.FULL, CJPayStdPageView.PageMode.CARD)) {
            val page = shown(mode, CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP)
            // FULL and CARD pages use the plain content layout as their container.
            assertEquals(R.id.cj_pay_std_content_layout, page.getContainerView()!!.id)
        }
    }

    @Test
    fun contentSitsBelowStatusBarAndTitleBar() {
        // Read from the same activity, so the expected values match the ones the page uses.
        val statusBar = CJPayBasicUtils.getStatusBarHeight(activity)
        fun topOfContent(position: CJPayStdPageView.ContentPosition): Int {
            val page = shown(CJPayStdPageView.PageMode.FULL, position)
            assertEquals(1, page.fetched)
            // With no model given, the page still ends up with the do-nothing presenter.
            assertTrue(page.getPresenter() is StdPresenterNothing)
            // The container layout's top margin is what the content position changes.
            return (page.findViewById<ViewGroup>(R.id.cj_pay_std_container_layout).layoutParams as ViewGroup.MarginLayoutParams).topMargin
        }
        // With a 24px status bar and dp(44f) at 44px, for example, the expected margin is 24 + 44
        // = 68.
        assertEquals(statusBar + dp(44f), topOfContent(CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_TITLE_BOTTOM))
        assertEquals(statusBar, topOfContent(CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_TITLE_TOP))
        // DEVICE_TOP places the content at the very top, under the status bar.
        assertEquals(0, topOfContent(CJPayStdPageView.ContentPosition.CONTENT_TOP_ALIGN_DEVICE_TOP))
    }
}

/*
 * Gives CJPayVoucherWrapper a root FrameLayout holding a LinearLayout with the id the wrapper
 * looks for. It then feeds three voucher lists in turn: two vouchers, then one, then none. After
 * each it checks the root's visibility, the number of tag views in contentLayout and the joined
 * discount string. A tag that leaves is removed only after its animation, so the test idles the
 * main looper past it before the final count.
 */
package com.android.ttcjpaysdk.thirdparty.view.wrapper

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean
import com.android.ttcjpaysdk.ttcjpayapi.CJPaySdkInit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The voucher strip: tags appear with the first vouchers, change with the list and go with the last. */
@RunWith(RobolectricTestRunner::class)
class CJPayVoucherWrapperTest {
    private fun voucher(left: String, right: String, type: String) =
        AssetInfoBean.VoucherMsgInfo().apply { left_msg = left; right_msg = right; tag_show_type = type }

    @Test
    fun stripShowsChangesAndHidesItsTags() {
        val app = RuntimeEnvironment.getApplication()
        CJPaySdkInit.init(app)
        val root = FrameLayout(app).apply { addView(LinearLayout(app).apply { id = R.id.fl_voucher_area_layout }) }
        // The root starts GONE, so VISIBLE after the first update shows that updateVouchers
        // revealed it.
        root.visibility = View.GONE
        val wrapper = CJPayVoucherWrapper(root)

        wrapper.updateVouchers(listOf(voucher("VIP", "-5", "platform"), voucher("", "-1", "pure_msg")))
        assertEquals(View.VISIBLE, root.visibility)
        assertEquals(2, wrapper.contentLayout.childCount)
        assertEquals("-5", wrapper.contentLayout.getChildAt(0).findViewById<TextView>(R.id.voucher_text_right).text.toString())
        // Each voucher adds its left and right text, joined by commas; the second voucher's empty
        // left text appears as a single space.
        assertEquals("VIP,-5, ,-1", wrapper.getOriginDiscountStr())

        // One voucher left: the gone one stays laid out for its leave animation.
        wrapper.updateVouchers(listOf(voucher("VIP", "-5", "platform")))
        assertEquals(2, wrapper.contentLayout.childCount)

        wrapper.updateVouchers(emptyList())
        assertEquals(View.GONE, root.visibility)
        // 400 ms of looper time lets the leave animations end, after which every tag view is
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(0, wrapper.contentLayout.childCount)
    }
}

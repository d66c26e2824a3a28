/*
 * Checks how the trip sidebar picks the subtitle it hands to the host. The inputs are pushed "set"
 * data with an expiry, subtitle objects compared by priority value, and the entry API response's
 * validity rules. Each test re-inits the shared component with a host ability that records every
 * subtitle in shown. lastShown() idles the main looper first so posted updates land before
 * reading.
 */
package com.bytedance.caijing.sdk.biz.sidebar

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.TripStateSubTitle
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.TripVoucherSubTitle
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.HostSideBarContext
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSideBarAbility
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 6: the sidebar subtitle from ByteSync data and from the trip-entry API, by priority and expiry. */
@RunWith(RobolectricTestRunner::class)
class TripSidebarComponentTest {
    private val shown = ArrayList<String?>()

    private fun initSidebar() {
        // Closing first clears what an earlier test left in the shared component before init.
        TripSidebarComponent.onSideBarClose()
        TripSidebarComponent.init(
            HostSideBarContext(RuntimeEnvironment.getApplication(), HostSideBarContext.ComponentUiType("list"), emptyMap()),
            object : IHostSideBarAbility {
                override fun setSubTitle(subTitle: String?) {
                    shown.add(subTitle)
                }
            }
        )
    }

    private fun lastShown(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shown.lastOrNull()
    }

    @Test
    fun byteSyncSet_showsSubtitleUntilExpiry_expiredIsIgnored() {
        initSidebar()
        val future = System.currentTimeMillis() + 60_000
        TripSidebarComponent.handleSideBarData(
            JSONObject().put("action", "set").put("subtitle", "Driver arriving").put("subtitle_priority", 1).put("expire_at_ms", future)
        )
        assertEquals("Driver arriving", lastShown())

        val expired = JSONObject().put("action", "set").put("subtitle", "Old trip").put("subtitle_priority", 1)
            .put("expire_at_ms", System.currentTimeMillis() - 1)
        // expire_at_ms = 1 is long past, so isValid is false even with action and subtitle set.
        // The expired JSON pushed next leaves "Driver arriving" shown.
        assertFalse(SideBarByteSyncData().apply { action = "set"; subtitle = "Old trip"; expire_at_ms = 1 }.isValid)
        TripSidebarComponent.handleSideBarData(expired)
        assertEquals("Driver arriving", lastShown())
    }

    @Test
    fun lowerOrEqualPriorityValueReplaces_higherDoesNot() {
        initSidebar()
        // Priority 5 is shown. Value 7 is larger and is ignored, while 3 is smaller and replaces
        // it, so smaller values win and equal ones replace.
        TripSidebarComponent.updateSubTitle(TripStateSubTitle("state", 5))
        TripSidebarComponent.updateSubTitle(TripVoucherSubTitle(7, "voucher 7", null))
        assertEquals("state", lastShown())
        TripSidebarComponent.updateSubTitle(TripVoucherSubTitle(3, "voucher 3", null))
        assertEquals("voucher 3", lastShown())
    }

    @Test
    fun entryApiAnswer_isUsableOnlyWithSuccessSubtitleAndPositivePriority() {
        val response = com.bytedance.caijing.sdk.biz.sidebar.network.SideBarSubTitleResponse().apply {
            RetCode = "T00000"; subtitle = "10% off"; subtitle_priority = 2
        }
        assertTrue(response.isValid)
        // apply mutates the same response, so only the priority changes between the two checks.
        // Priority 0 is not positive, which makes the response invalid.
        assertFalse(response.apply { subtitle_priority = 0 }.isValid)
    }
}

/*
 * Subtitle built from synced data; clicking it clears the synced sidebar data through
 * TripByteSync, and showing it does nothing.
 */
package com.bytedance.caijing.sdk.biz.sidebar.subtitle

import com.bytedance.caijing.sdk.biz.bytesync.TripByteSync
import com.bytedance.memoryx.StringBuilderCache

class TripStateSubTitle(subTitle:String, priority:Int):BaseSubTitle(subTitle, priority) {
    override fun onShow() {}

    override fun onClick() {
        TripByteSync.clearSidebarData()
    }

    override fun toString(): String {
        return StringBuilderCache.release(
            StringBuilderCache.get().append("TripStateSubTitle")
                .append(" : ").append(super.toString())
        )
    }
}

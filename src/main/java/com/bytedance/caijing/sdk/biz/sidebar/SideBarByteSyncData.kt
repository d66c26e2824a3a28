/*
 * Models a synced sidebar instruction. A "set" action supplies a subtitle with a priority and an
 * expiry time, and a "clear" action removes it. isValid decides whether the data is usable, and
 * toSubTitleConfig turns it into a TripStateSubTitle.
 */
package com.bytedance.caijing.sdk.biz.sidebar

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.BaseSubTitle
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.TripStateSubTitle
import com.bytedance.memoryx.StringBuilderCache
import java.io.Serializable

class SideBarByteSyncData:CJPayObject, Serializable{
    var action:String = ""
    var subtitle : String = ""
    var subtitle_priority : Int = -1
    var expire_at_ms : Long = -1

    val isClear: Boolean get() = "clear" == action

    val isSet: Boolean get() = "set" == action

    fun toSubTitleConfig(): BaseSubTitle = TripStateSubTitle(subtitle, subtitle_priority)

    /**
     * A clear is valid as it stands. A set needs expire_at_ms later than now and a non-blank
     * subtitle, so the default -1 fails. Any other action is invalid. For example, a set expiring
     * at now + 5000 with subtitle "x" is valid.
     */
    val isValid: Boolean get() {
        return isClear || (isSet && expire_at_ms > System.currentTimeMillis() && subtitle.isNotBlank())
    }

    override fun toString(): String {
        return StringBuilderCache.release(
            StringBuilderCache.get().append("SideBarByteSyncData: ").append("action=").append(action).append(", subtitle=").append(subtitle)
                .append(", subtitle_priority=").append(subtitle_priority)
                .append(", expire_at_ms=").append(expire_at_ms)
        )
    }
}

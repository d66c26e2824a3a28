/*
 * Parsed reply to the subtitle request; it converts into a TripVoucherSubTitle that carries rs_tag
 * along.
 */
package com.bytedance.caijing.sdk.biz.sidebar.network

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.BaseSubTitle
import com.bytedance.caijing.sdk.biz.sidebar.subtitle.TripVoucherSubTitle
import org.json.JSONObject
import java.io.Serializable

class SideBarSubTitleResponse : CJPayObject, Serializable{
    var RetCode: String = ""
    var RetMsg: String = ""
    var RetStatus: String = ""
    var subtitle: String = ""
    var subtitle_priority: Int = -1
    var rs_tag : JSONObject = JSONObject()

    fun toSubTitleConfig(): BaseSubTitle =
        TripVoucherSubTitle(this.subtitle_priority, this.subtitle, this.rs_tag)

    /**
     * The reply counts only with a non-blank subtitle, a priority above zero (so 0 and the default
     * -1 fail) and RetCode exactly "T00000".
     */
    val isValid: Boolean get() = subtitle.isNotBlank() && subtitle_priority > 0 && RetCode == "T00000"


}

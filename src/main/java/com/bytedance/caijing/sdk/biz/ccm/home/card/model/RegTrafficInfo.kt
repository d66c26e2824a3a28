package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

data class RegTrafficInfo(
    @SerializedName("TrafficId")
    var trafficId: String?,
    @SerializedName("RegHintType")
    var regHintType: String?,
    @SerializedName("RegGuideText")
    var regGuideText: String?,
) {
    /**
     * Empty, so extension functions can be declared on RegTrafficInfo.Companion.
     */
    companion object
}

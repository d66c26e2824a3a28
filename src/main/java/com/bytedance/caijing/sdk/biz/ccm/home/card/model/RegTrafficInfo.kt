/*
 * Holds one traffic entry's registration hint as Gson reads it: id, hint type, guide text and
 * status, all nullable and mutable, with message returning regGuideText.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

data class RegTrafficInfo(
    @SerializedName("TrafficId")
    var trafficId: String?,
    @SerializedName("RegHintType")
    var regHintType: String?,
    @SerializedName("RegGuideText")
    var regGuideText: String?,
    @SerializedName("Status")
    var status: String? = null,
) {
    /** The hint text of the card. */
    val message: String? get() = regGuideText

    companion object
}

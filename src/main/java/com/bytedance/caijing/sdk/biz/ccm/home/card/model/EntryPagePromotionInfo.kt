package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** The traffic's promotions on the home page. */
data class EntryPagePromotionInfo(
    @SerializedName("GoRidePromotions")
    val goRidePromotions: GoRidePromotions? = null,
    @SerializedName("GoOpenPromotions")
    val goOpenPromotions: GoOpenPromotions? = null,
) {
    fun goRidePromotions(): GoRidePromotions? = goRidePromotions
}

package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** The promotion of opening a ride code: its image. */
data class GoOpenPromotions(
    @SerializedName("OpenPromotionImg")
    val imageUrl: String? = null,
    // The open page's promotion : whether it is on, its theme, background, bubble and event labels.
    @SerializedName("Enabled") val enabled: Boolean = false,
    @SerializedName("Theme") val theme: String = "",
    @SerializedName("BgUrl") val bgUrl: String = "",
    @SerializedName("BubbleText") val bubbleText: String = "",
    @SerializedName("ActivityType") val activityType: String = "",
    @SerializedName("ActivityInfo") val activityInfo: String = "",
)

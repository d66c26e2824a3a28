package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** The promotion of opening a ride code: its image. */
data class GoOpenPromotions(
    @SerializedName("OpenPromotionImg")
    val imageUrl: String? = null,
)

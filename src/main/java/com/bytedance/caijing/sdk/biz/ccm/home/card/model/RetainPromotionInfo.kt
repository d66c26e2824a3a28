package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** The retain dialog shown when the user leaves the home page: its Lynx page and data. */
data class RetainPromotionInfo(
    @SerializedName("Title")
    val title: String? = null,
    @SerializedName("Data")
    val data: String? = null,
)

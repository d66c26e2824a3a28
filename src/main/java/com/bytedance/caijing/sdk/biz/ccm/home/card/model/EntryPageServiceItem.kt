package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** One service under the main card (credit, coupon, ...): its title, icon and link. */
data class EntryPageServiceItem(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Icon")
    val icon: String? = null,
    @SerializedName("AdCode")
    val adCode: String? = null,
    @SerializedName("JumpUrl")
    val jumpUrl: String? = null,
    @SerializedName("SubTitle")
    val subTitle: String? = null,
)

package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** A server-configured Lynx card for one slot of a ride-code page: its id and template. */
data class LynxCard(
    @SerializedName("CardId")
    val cardId: String? = null,
    @SerializedName("TemplateUrl")
    val templateUrl: String? = null,
)

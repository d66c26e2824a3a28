package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName

/** Withdraws the close of a ride-code card under review. */
data class RevokeCloseReq(
    @SerializedName("CardId")
    val cardId: String,
    @SerializedName("ToCBase")
    val base: ToCBase,
)

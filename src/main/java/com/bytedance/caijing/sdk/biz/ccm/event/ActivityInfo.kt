package com.bytedance.caijing.sdk.biz.ccm.event

import com.google.gson.annotations.SerializedName

/** One promotion shown on the ride-code card, as the front-page event reports it. */
data class ActivityInfo(
    @SerializedName("activity_id")
    val activityId: String,
    @SerializedName("activity_type")
    val activityType: String,
    @SerializedName("amount")
    val amount: Long,
    @SerializedName("desc")
    val desc: String,
)

package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** The station re-registration the user owes: when, the page to complete it, and the traffics it holds up. */
data class EntryPageRegInfo(
    @SerializedName("RegId")
    val regId: String? = null,
    @SerializedName("RegTime")
    val regTime: Long = 0L,
    @SerializedName("RegUrl")
    val regUrl: String? = null,
    @SerializedName("RegTrafficInfos")
    val regTrafficInfos: List<RegTrafficInfo>? = null,
)

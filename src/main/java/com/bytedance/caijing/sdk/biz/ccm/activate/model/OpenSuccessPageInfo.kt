package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.google.gson.annotations.SerializedName

/** What the page shows once the card is open. */
class OpenSuccessPageInfo(
    @SerializedName("Title")
    val title: String? = null,
    @SerializedName("SubTitle")
    val subTitle: String? = null,
)

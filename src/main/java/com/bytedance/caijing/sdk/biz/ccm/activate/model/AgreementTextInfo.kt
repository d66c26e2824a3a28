package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.google.gson.annotations.SerializedName

/** The agreement line of the open page: its text (names in 《》 are links) and the agreement page. */
class AgreementTextInfo(
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("Url")
    val url: String = "",
)

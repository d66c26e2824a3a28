package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.google.gson.annotations.SerializedName

/** The real-name page of the auth + set-password flow. */
class CreateAuthInfo(
    @SerializedName("Schema")
    val schema: String = "",
)

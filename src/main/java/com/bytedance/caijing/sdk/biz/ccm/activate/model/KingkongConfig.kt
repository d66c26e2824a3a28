package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.google.gson.annotations.SerializedName

/** One feature item of the open page: its icon, name, description and code. */
class KingkongConfig(
    @SerializedName("Icon")
    val icon: String? = null,
    @SerializedName("Name")
    val name: String = "",
    @SerializedName("Desc")
    val desc: String? = null,
    @SerializedName("Code")
    val code: String = "",
)

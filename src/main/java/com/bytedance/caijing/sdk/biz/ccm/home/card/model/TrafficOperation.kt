/*
 * Gson model of a traffic operation entry; capitalized JSON keys map to nullable strings that
 * default to empty.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

data class TrafficOperation(
    @SerializedName("Type")
    val type: String? = "",
    @SerializedName("Title")
    val title: String? = "",
    @SerializedName("Icon")
    val icon: String? = ""
)

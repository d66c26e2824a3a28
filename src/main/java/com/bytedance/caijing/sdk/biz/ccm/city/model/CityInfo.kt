package com.bytedance.caijing.sdk.biz.ccm.city.model

import com.google.gson.annotations.SerializedName

/** A city with ride codes in the city list. */
data class CityInfo(
    @SerializedName("CityCode")
    val cityCode: String? = null,
    @SerializedName("CityName")
    val cityName: String? = null,
)

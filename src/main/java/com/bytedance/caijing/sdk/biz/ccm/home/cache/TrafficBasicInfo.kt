package com.bytedance.caijing.sdk.biz.ccm.home.cache

import com.google.gson.annotations.SerializedName

/** Which traffic (ride-code owner) and city a page shows; also stored as the last usage record. */
data class TrafficBasicInfo(
    @SerializedName("TrafficId")
    val trafficId: String = "",
    @SerializedName("TrafficName")
    val trafficName: String? = null,
    @SerializedName("CityCode")
    val cityCode: String = "",
    @SerializedName("CityName")
    val cityName: String? = null,
    @SerializedName("TrafficType")
    val trafficType: String? = null,
    @SerializedName("TrafficBrand")
    val trafficBrand: String? = null,
    @SerializedName("TrafficMode")
    val trafficMode: String? = null,
)

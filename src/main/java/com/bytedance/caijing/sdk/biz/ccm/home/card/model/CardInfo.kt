package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.bytedance.caijing.sdk.biz.ccm.home.cache.TrafficBasicInfo
import com.google.gson.annotations.SerializedName

/** The user's ride-code card of a traffic: its id and status ("VALID", "REVIEWING", ...), and where it belongs. */
data class CardInfo(
    @SerializedName("CardId")
    val cardID: String = "",
    @SerializedName("TrafficId")
    val trafficID: String = "",
    @SerializedName("TrafficName")
    val trafficName: String? = null,
    @SerializedName("CityCode")
    val cityCode: String = "",
    @SerializedName("CityName")
    val cityName: String? = null,
    @SerializedName("CardStatus")
    val cardStatus: String? = null,
) {
    val cardId: String get() = cardID

    fun parseTrafficBasicInfo(): TrafficBasicInfo = TrafficBasicInfo(trafficID, trafficName, cityCode, cityName)
}

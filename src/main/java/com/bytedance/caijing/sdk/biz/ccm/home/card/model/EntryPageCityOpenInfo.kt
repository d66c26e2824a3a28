/*
 * Carries one city's code, name and traffic list as parsed by Gson, and compares, hashes and
 * prints instances by all three.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

//城市开通信息
class EntryPageCityOpenInfo {
    /**
     * cityCode and cityName are lateinit and are read by equals, hashCode and toString, so both
     * must be filled before any of those run; reading an unset one throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("CityCode")
    lateinit var cityCode: String
    @SerializedName("CityName")
    lateinit var cityName: String
    @SerializedName("EntryTrafficList")
    var trafficList: List<EntryTrafficInfo>? = null

    /** The traffics of the city that the page can show. */
    val recommendCities: List<EntryTrafficInfo>? get() = trafficList

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntryPageCityOpenInfo) return false
        if (cityCode != other.cityCode) return false
        if (cityName != other.cityName) return false
        if (trafficList != other.trafficList) return false
        return true
    }

    override fun hashCode(): Int {
        var result = cityCode.hashCode()
        result = 31 * result + cityName.hashCode()
        // A null trafficList adds 0 here, while an empty list adds its List hash of 1, so null and
        // empty give different hashes and are also unequal.
        result = 31 * result + (trafficList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return buildString {
            append("EntryPageCityOpenInfo(")
            append("cityCode=").append(cityCode).append(", ")
            append("cityName=").append(cityName).append(", ")
            append("trafficList=").append(trafficList)
            append(')')
        }
    }
}

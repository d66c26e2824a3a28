/*
 * Response to the city-list query, adding three nullable Gson-filled fields to CcmBaseResp: the
 * local city code, the recommended city codes and the CityInfo list. equals and hashCode use only
 * these three fields, not anything inherited.
 */
package com.bytedance.caijing.sdk.biz.ccm.city.model

import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.google.gson.annotations.SerializedName

class QueryCityListResp : CcmBaseResp() {
    @SerializedName("LocalCityCode")
    var localCityCode: String? = null

    @SerializedName("RecommendCityCodes")
    var recommendCityCodes: List<String>? = null

    @SerializedName("CityList")
    var cityList: List<CityInfo>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QueryCityListResp) return false

        // Kotlin != is null-safe here, and lists compare element by element, so equal contents in
        // separate list instances still match.
        if (localCityCode != other.localCityCode) return false
        if (recommendCityCodes != other.recommendCityCodes) return false
        if (cityList != other.cityList) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's nullable hashCode returns 0 for null, so a missing field hashes as 0 and does
        // not throw.
        var result = localCityCode.hashCode()
        result = 31 * result + recommendCityCodes.hashCode()
        result = 31 * result + cityList.hashCode()
        return result
    }

    override fun toString(): String {
        return buildString {
            append("QueryCityListResp(")
            append("locateCityCode=$localCityCode, ")
            append("recommendCityCodes=$recommendCityCodes, ")
            append("cityList=$cityList")
            append(")")
        }
    }
}

/*
 * Builds the entry query request: a source string, an optional city code, four flags that choose
 * which extra sections to ask for, and a ToCBase, each named for Gson by @SerializedName.
 * createReq is the short way to build one, and equals, hashCode and toString cover all seven
 * fields.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName

class QueryEntryReq(
    @SerializedName("Source")
    val source: String,
    @SerializedName("CityCode")
    val cityCode: String?,
    @SerializedName("NeedRecommendCityOpenInfo")
    val needRecommendCity: Boolean,
    @SerializedName("NeedPromotionInfo")
    val needPromotionInfo: Boolean = true,
    @SerializedName("NeedArrearsInfo")
    val needArrearsInfo: Boolean = true,
    @SerializedName("NeedRegInfo")
    val needRegInfo: Boolean = true,
    @SerializedName("ToCBase")
    val toCBase: ToCBase
) {

    companion object {
        /**
         * Arguments go by position, so needRecommendCity is false and the promotion, arrears and
         * registration flags are true, matching the defaults of the last three. A non-null
         * cityCode is required here even though the field itself accepts null.
         */
        fun createReq(source: String, cityCode: String): QueryEntryReq {
            return QueryEntryReq(source, cityCode, false, true, true, true, ToCBase.ofDefault())
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QueryEntryReq) return false
        if (source != other.source) return false
        if (cityCode != other.cityCode) return false
        if (needRecommendCity != other.needRecommendCity) return false
        if (needPromotionInfo != other.needPromotionInfo) return false
        if (needArrearsInfo != other.needArrearsInfo) return false
        if (needRegInfo != other.needRegInfo) return false
        if (toCBase != other.toCBase) return false
        return true
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + (cityCode?.hashCode() ?: 0)
        // Each flag adds 1 or 0 at its own place. Order matters: flags (false, true) hash
        // differently from (true, false), because each earlier value is multiplied by 31 once
        // more.
        result = 31 * result + (if (needRecommendCity) 1 else 0)
        result = 31 * result + (if (needPromotionInfo) 1 else 0)
        result = 31 * result + (if (needArrearsInfo) 1 else 0)
        result = 31 * result + (if (needRegInfo) 1 else 0)
        result = 31 * result + toCBase.hashCode()
        return result
    }

    override fun toString(): String {
        return buildString {
            append("QueryEntryReq(")
            append("source=").append(source).append(", ")
            append("cityCode=").append(cityCode).append(", ")
            append("needRecommendCity=").append(needRecommendCity).append(", ")
            append("needPromotionInfo=").append(needPromotionInfo).append(", ")
            append("needArrearsInfo=").append(needArrearsInfo).append(", ")
            append("needRegInfo=").append(needRegInfo).append(", ")
            append("toCBase=").append(toCBase)
            append(')')
        }
    }


}

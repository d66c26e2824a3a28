/*
 * Models the entry query response on top of CcmBaseResp. Gson fills the requested city's open
 * info, the recommended city's open info, arrears info, registration info, a risk status and an
 * extra-data string, using JSON keys kept as constants in the companion. cityOpenInfo is a
 * shortcut to the recommended city that throws NullPointerException through !! when
 * recommendCityOpenInfo is null.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.google.gson.annotations.SerializedName

/*
获取对应列表和各种开通信息
 */
class QueryEntryResp : CcmBaseResp() {

    companion object {
        const val REQ_CITY_OPEN_INFO = "ReqCityOpenInfo"
        const val RECOMMEND_CITY_OPEN_INFO = "RecommendCityOpenInfo"
        const val ARREARS_INFO = "ArrearInfo"
        const val REG_INFO = "RegInfo"
        const val RESP_RISK_STATUS = "RiskStatus"
    }

    @SerializedName(REQ_CITY_OPEN_INFO)
    var reqCityOpenInfo: EntryPageCityOpenInfo? = null

    @SerializedName(RECOMMEND_CITY_OPEN_INFO)
    var recommendCityOpenInfo: EntryPageCityOpenInfo? = null

    @SerializedName(ARREARS_INFO)
    var arrearsInfo: EntryPageArrearsInfo? = null

    @SerializedName(REG_INFO)
    var regInfo: EntryPageRegInfo? = null

    @SerializedName(RESP_RISK_STATUS)
    var riskStatus: String? = null

    /** The recommended city, which the recommend dialog switches to. */
    val cityOpenInfo: EntryPageCityOpenInfo get() = recommendCityOpenInfo!!

    @SerializedName("ExtraData")
    var extraData: String? = null

    /**
     * Compares only the two city infos, arrears, registration and risk fields. extraData and
     * anything inherited from CcmBaseResp affect neither equals, hashCode nor toString.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QueryEntryResp) return false
        if (reqCityOpenInfo != other.reqCityOpenInfo) return false
        if (recommendCityOpenInfo != other.recommendCityOpenInfo) return false
        if (arrearsInfo != other.arrearsInfo) return false
        if (regInfo != other.regInfo) return false
        if (riskStatus != other.riskStatus) return false
        return true
    }

    override fun hashCode(): Int {
        var result = reqCityOpenInfo?.hashCode() ?: 0
        result = 31 * result + (recommendCityOpenInfo?.hashCode() ?: 0)
        result = 31 * result + (arrearsInfo?.hashCode() ?: 0)
        result = 31 * result + (regInfo?.hashCode() ?: 0)
        result = 31 * result + (riskStatus?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return buildString {
            append("QueryEntryResp(")
            append("reqCityOpenInfo=").append(reqCityOpenInfo).append(", ")
            append("recommendCityOpenInfo=").append(recommendCityOpenInfo).append(", ")
            append("arrearsInfo=").append(arrearsInfo).append(", ")
            append("regInfo=").append(regInfo).append(", ")
            append("riskStatus=").append(riskStatus)
            append(')')
        }
    }
}

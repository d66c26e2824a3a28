/*
 * Response to the activation-page query, extending CcmBaseResp with traffic id, name and type plus
 * city code and name. Open page content, card info and card id are nullable and stay null when the
 * server omits them. Card info and the open page are the parts later screens read their content
 * from.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.google.gson.annotations.SerializedName

/**
 * Class: QueryPageInfoResp
 * Description: response parameters for obtaining the activation page
 */
data class QueryPageInfoResp(
    @SerializedName("TrafficId")
    var trafficId: String,
    @SerializedName("TrafficName")
    var trafficName: String,
    @SerializedName("TrafficType")
    var trafficType: String,
    @SerializedName("CityCode")
    var cityCode: String,
    @SerializedName("CityName")
    var cityName: String,
    @SerializedName("OpenPageInfo")
    var openPageInfo: OpenPageInfo? = null,
    @SerializedName("CardInfo")
    val cardInfo: CardInfo? = null,
    @SerializedName("CardId")
    var cardId: String? = null
) : CcmBaseResp() {

    /**
     * cardId is left out of this string, so a card id never appears in logs built from it.
     */
    override fun toString() = "QueryPageInfoResp(" +
            "trafficId=$trafficId, " +
            "trafficName=$trafficName, " +
            "trafficType=$trafficType, " +
            "cityCode=$cityCode, " +
            "cityName=$cityName, " +
            "openPageInfo=$openPageInfo, " +
            "cardInfo=$cardInfo" +
            ")"

}

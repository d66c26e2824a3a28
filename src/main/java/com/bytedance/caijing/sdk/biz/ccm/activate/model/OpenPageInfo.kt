/*
 * Gson-mapped content of the open page, nested in QueryPageInfoResp as openPageInfo. Background
 * image, traffic name and agreement are declared non-null. The kingkong list, string-keyed Lynx
 * cards, promotions and retain info default to null when the server omits them. Only promotionInfo
 * is a val; the rest can be reassigned after parsing.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.bytedance.caijing.sdk.biz.ccm.home.card.model.GoOpenPromotions
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.LynxCard
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.RetainPromotionInfo
import com.google.gson.annotations.SerializedName

/**
 * Class: OpenPageInfo
 * Description: content of the open page
 */
data class OpenPageInfo(
    @SerializedName("BgImage")
    var bgImage: String,
    @SerializedName("TrafficName")
    var trafficName: String,
    @SerializedName("KingkongList")
    var kingkongList: List<KingkongConfig>? = null,
    @SerializedName("Agreement")
    var agreement: AgreementTextInfo,
    @SerializedName("LynxCards")
    var lynxCards: Map<String, LynxCard>? = null,
    @SerializedName("PromotionInfo")
    val promotionInfo: GoOpenPromotions? = null,
    @SerializedName("RetainInfo")
    var retainInfo: RetainPromotionInfo? = null
) {
    /**
     * Log labels differ from field names: bgImage prints as bgImageUrl, agreement as
     * agreementTextInfo, promotionInfo as goOpenPromotions and retainInfo as voucherInfo.
     */
    override fun toString(): String {
        return "OpenPageInfo(" +
                "bgImageUrl=$bgImage, " +
                "trafficName=$trafficName, " +
                "kingkongList=$kingkongList, " +
                "agreementTextInfo=$agreement, " +
                "lynxCards=$lynxCards, " +
                "goOpenPromotions=$promotionInfo, " +
                "voucherInfo=$retainInfo" +
                ")"
    }
}

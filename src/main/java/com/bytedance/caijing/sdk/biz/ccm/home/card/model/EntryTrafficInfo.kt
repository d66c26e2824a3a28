/*
 * Describes one traffic entry as Gson maps it. Id, name, type and logo are non-null strings, card,
 * cover image, review text and service list are nullable, and the Lynx cards, discount, promotion,
 * banner, retain-promotion, subtype and code fields default to null.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode, toString and copy cover every constructor parameter but
 * not logoUrl, which lives in the body and only returns trafficLogo.
 */
data class EntryTrafficInfo(
    @SerializedName("TrafficId")
    val trafficId: String,
    @SerializedName("TrafficName")
    val trafficName: String,
    @SerializedName("TrafficType")
    val trafficType: String,
    @SerializedName("TrafficLogo")
    val trafficLogo: String,
    @SerializedName("Card")
    val card: CardInfo?,
    @SerializedName("NotOpenedShowImg")
    val cardCoverImage: String?,
    @SerializedName("ReviewStatusShowText")
    val reviewStatusShowText: String?,
    @SerializedName("ServiceList")
    val serviceList: List<EntryPageServiceItem>?,
    @SerializedName("LynxCards")
    val lynxCards: Map<String, LynxCard>? = null,
    @SerializedName("SumDiscountInfo")
    val sumDiscountInfo: EntrySumDiscount? = null,
    @SerializedName("PromotionInfo")
    val promotionInfo: EntryPagePromotionInfo? = null,
    @SerializedName("BannerReminderContent")
    val bannerReminderContent: String? = null,
    @SerializedName("RetainPromotionInfo")
    val retainPromotionInfo: RetainPromotionInfo? = null,
    @SerializedName("TrafficSubType")
    val trafficSubtype: String? = null,
    @SerializedName("TrafficCode")
    val trafficCode: String? = null,
) {
    /** The traffic's logo shown in the code. */
    val logoUrl: String? get() = trafficLogo
}

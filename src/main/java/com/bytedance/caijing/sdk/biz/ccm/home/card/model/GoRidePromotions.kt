/*
 * Holds one promotion record that Gson fills from JSON keys written in capitals. It adds alias
 * getters so callers can read the same values under other names. equals, hashCode and toString
 * each cover five of the six constructor fields and leave out locations. Two records that differ
 * only in locations are therefore equal and hash alike.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

class GoRidePromotions(
    @SerializedName("OpenedPromotionBgImg")
    val openedPromotionBgImg: String,
    @SerializedName("PromotionPageUrl")
    val promotionPageUrl: String,
    @SerializedName("CanDisplay")
    val canDisplay: Boolean,
    @SerializedName("Theme")
    val theme: String?,
    @SerializedName("PromoAssetID")
    val promoAssetID: String?,
    @SerializedName("Locations")
    val locations: List<String>? = null,
) {
    // The names the home page and the main card read.
    val imageUrl: String get() = openedPromotionBgImg
    val jumpUrl: String get() = promotionPageUrl
    val show: Boolean get() = canDisplay
    /**
     * show and enabled both mirror canDisplay, so the two can never disagree.
     */
    val enabled: Boolean get() = canDisplay
    /**
     * content returns the same background image URL as imageUrl, not a separate text.
     */
    val content: String get() = openedPromotionBgImg
    val eventId: String? get() = promoAssetID

    /**
     * The fields compared here are exactly those hashed below, which keeps equal records in the
     * same hash bucket.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GoRidePromotions) return false

        if (openedPromotionBgImg != other.openedPromotionBgImg) return false
        if (promotionPageUrl != other.promotionPageUrl) return false
        if (canDisplay != other.canDisplay) return false
        if (theme != other.theme) return false
        if (promoAssetID != other.promoAssetID) return false

        return true
    }

    override fun hashCode(): Int {
        var result = openedPromotionBgImg.hashCode()
        result = 31 * result + promotionPageUrl.hashCode()
        result = 31 * result + canDisplay.hashCode()
        // A null theme or asset ID adds 0 instead of a hash, so null and a string whose hash is 0
        // weigh the same.
        result = 31 * result + (theme?.hashCode() ?: 0)
        result = 31 * result + (promoAssetID?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = buildString {
        append("GoRidePromotions(")
        append("openedPromotionBgImg=")
        append(openedPromotionBgImg)
        append(", promotionPageUrl=")
        append(promotionPageUrl)
        append(", canDisplay=")
        append(canDisplay)
        append(", theme=")
        append(theme)
        // The promoAssetID value is printed under the label "id".
        append(", id=")
        append(promoAssetID)
        append(')')
    }
}

package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName

/** A card- or device-cert request: why (the scene), for which traffic and card, with which device cert. */
data class CertReq(
    @SerializedName("Scene")
    val scene: String,
    @SerializedName("TrafficId")
    val trafficId: String,
    @SerializedName("CityCode")
    val cityCode: String,
    @SerializedName("CardId")
    val cardId: String? = null,
    @SerializedName("CcNo")
    val ccNo: String? = null,
    /** Pre-update reason: 1 uses nearly spent, 2 time nearly up. */
    @SerializedName("PreUpdateType")
    val preUpdateType: Int = 0,
    @SerializedName("DeviceCertId")
    val deviceCertId: String? = null,
    @SerializedName("ToCBase")
    val toCBase: ToCBase = ToCBase.create(),
)

package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName

/** Reports a generated code: which cert, the code value, why and in which sequence, its validity and protocol. */
data class ReflowQrCodeInfoReq(
    @SerializedName("CertId")
    val certId: String,
    @SerializedName("QrCode")
    val qrCode: String,
    @SerializedName("RefreshReason")
    val refreshReason: Int,
    @SerializedName("CardSeq")
    val cardSeq: Int,
    @SerializedName("CodeSeq")
    val codeSeq: Int,
    @SerializedName("RemainValidity")
    val remainValidity: Long,
    @SerializedName("Protocol")
    val protocol: String,
    @SerializedName("ToCBase")
    val toCBase: ToCBase,
)

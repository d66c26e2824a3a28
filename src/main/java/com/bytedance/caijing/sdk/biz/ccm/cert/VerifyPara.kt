package com.bytedance.caijing.sdk.biz.ccm.cert

import com.google.gson.annotations.SerializedName

/**
 * What a password check needs: the verify id and token the server issued, and the texts and image
 * of the card that asks for it.
 */
data class VerifyPara(
    @SerializedName("VerifyId")
    val verifyId: String? = null,
    @SerializedName("VerifyToken")
    val verifyToken: String? = null,
    @SerializedName("ImageUrl")
    val imageUrl: String? = null,
    @SerializedName("TitleText")
    val titleText: String? = null,
    @SerializedName("SubtitleText")
    val subtitleText: String? = null,
    @SerializedName("ButtonText")
    val buttonText: String? = null,
    @SerializedName("PageFrom")
    val pageFrom: String = "",
)

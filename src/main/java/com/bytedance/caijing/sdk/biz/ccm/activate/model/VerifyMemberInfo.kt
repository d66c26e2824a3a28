/*
 * Carries the password-check data of a guided flow as Gson fills it, and turns it into the
 * VerifyPara used to start that check.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.bytedance.caijing.sdk.biz.ccm.cert.VerifyPara
import com.google.gson.annotations.SerializedName

/** The password check a guided flow asks for: the verify id and token, and the texts of the page. */
class VerifyMemberInfo(
    @SerializedName("VerifyId")
    val verifyId: String? = null,
    @SerializedName("VerifyToken")
    val verifyToken: String? = null,
    @SerializedName("TitleText")
    val titleText: String? = null,
    @SerializedName("SubtitleText")
    val subtitleText: String? = null,
) {
    /**
     * All four fields pass through unchanged, nulls included. pageFrom is always OPEN_PAGE, so a
     * check started this way is tagged as coming from the open page.
     */
    fun toVerifyPara() = VerifyPara(verifyId = verifyId, verifyToken = verifyToken, titleText = titleText,
        subtitleText = subtitleText, pageFrom = "OPEN_PAGE")
}

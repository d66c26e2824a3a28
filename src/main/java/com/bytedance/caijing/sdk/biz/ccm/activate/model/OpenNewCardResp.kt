/*
 * Models the open-card answer as Gson fills it on top of the shared base response, with
 * MemberGuideInfo and GuidePageInfo as the nested pages of a guided flow. Every field has a
 * default, so a missing key leaves an empty result code or a null part rather than failing the
 * parse. resultCode is exposed again under two names, status and checkType.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.bytedance.caijing.sdk.biz.ccm.home.card.model.CardInfo
import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.google.gson.annotations.SerializedName

/**
 * Answer of an open-card request (12001-12006): the result code ("SUCCESS", a guided flow such as
 * "VERIFY_PWD", or a risk/rule code), the opened card and its success page, the pages of a guided
 * flow, and the block number of a rule hit.
 */
class OpenNewCardResp(
    @SerializedName("ResultCode")
    val resultCode: String = "",
    @SerializedName("CardInfo")
    val cardInfo: CardInfo? = null,
    @SerializedName("SuccessPageInfo")
    val successPageInfo: OpenSuccessPageInfo? = null,
    @SerializedName("MemberGuideInfo")
    val memberGuideInfo: MemberGuideInfo? = null,
    @SerializedName("BlockNumber")
    val blockNumber: String? = null,
) : CcmBaseResp() {
    /** The result code read as the open status. */
    val status: String get() = resultCode

    /** The result code as the check type of the guided flow. */
    val checkType: String get() = resultCode

    /**
     * Only the return code, result code, card and block number go into the string. successPageInfo
     * and memberGuideInfo are left out of log output.
     */
    override fun toString() = "OpenNewCardResp(retCode=$retCode, resultCode=$resultCode, cardInfo=$cardInfo, blockNumber=$blockNumber)"
}

/** The pages a guided flow opens: bind card, set password, real-name auth, and the password check. */
class MemberGuideInfo(
    @SerializedName("BindCardInfo")
    val bindCardInfo: GuidePageInfo? = null,
    @SerializedName("SetPwdInfo")
    val setPwdInfo: GuidePageInfo? = null,
    @SerializedName("AuthInfo")
    val authInfo: CreateAuthInfo? = null,
    @SerializedName("VerifyInfo")
    val verifyInfo: VerifyMemberInfo? = null,
)

/** A hybrid page of a guided flow. */
class GuidePageInfo(
    @SerializedName("Url")
    val url: String = "",
)

package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** What the arrears card shows: how many unpaid rides and how much, the message and the repayment page. */
data class ArrearsShowInfo(
    @SerializedName("Show")
    val show: Boolean = false,
    @SerializedName("Count")
    val count: Int = 0,
    @SerializedName("Amount")
    val amount: Long = 0L,
    @SerializedName("Message")
    val message: String? = null,
    @SerializedName("OverdraftUrl")
    val overdraftUrl: String? = null,
    @SerializedName("StatusCode")
    val statusCode: Int = 0,
) {
    val overdraftNum: Int get() = count

    /** Shown only when the server says so and there is something unpaid. */
    fun isShowable(): Boolean = show && count > 0
}

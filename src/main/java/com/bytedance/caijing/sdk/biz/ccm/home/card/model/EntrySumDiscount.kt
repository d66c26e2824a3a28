package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

/** The month's ride discount: amount spent so far and the discount steps it reaches. */
data class EntrySumDiscount(
    @SerializedName("TotalAmount")
    val totalAmount: Long = 0L,
    @SerializedName("Title")
    val title: String? = null,
    @SerializedName("Desc")
    val desc: String? = null,
    @SerializedName("Segments")
    val segments: List<Segment>? = null,
) {
    data class Segment(
        @SerializedName("Amount")
        val amount: Long = 0L,
        @SerializedName("Discount")
        val discount: String? = null,
    )

    /** The discount of the highest step the total has reached; null when none is reached. */
    fun getDiscountText(): String? =
        segments?.filter { it.amount in 1..totalAmount }?.maxByOrNull { it.amount }?.discount
}

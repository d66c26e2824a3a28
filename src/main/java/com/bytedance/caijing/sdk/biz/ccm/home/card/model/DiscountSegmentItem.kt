package com.bytedance.caijing.sdk.biz.ccm.home.card.model

/** One step of the discount bar: its span of amounts, the total reached, its discount and how it is drawn. */
data class DiscountSegmentItem(
    val start: Long,
    val end: Long,
    val total: Long,
    val discount: String?,
    val maxStyle: Boolean,
    val firstStyle: Boolean,
    val lastStyle: Boolean,
)

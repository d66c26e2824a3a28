/*
 * Pairs a validity flag with a retry scene string that has a fixed default.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

data class ShowCertInvalidCardInfo(
    val valid: Boolean,
    val retryScene: String = "14004",
)

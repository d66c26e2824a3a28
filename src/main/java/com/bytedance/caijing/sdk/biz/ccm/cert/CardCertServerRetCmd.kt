/*
 * Immutable titles for a card-cert server command; only the button title may be null.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

/**
 * Class: CardCertServerRetCmd
 */
data class CardCertServerRetCmd(
    val mainTitle: String,
    val subTitle: String,
    val buttonTitle: String?) {

    override fun toString() = "CardCertServerRetCmd(" +
            "mainTitle=$mainTitle, " +
            "subTitle=$subTitle, " +
            "buttonTitle=$buttonTitle" +
            ")"
}

package com.bytedance.caijing.sdk.biz.ccm.home.card.presenter

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam

/** A card cert for the next code, with how it was got; or the failure, with the cert in hand. */
interface CardCertCallback {
    fun onSuccess(cardCert: CardCert, certInfo: LaunchParam.CardCertInfo)

    fun onFail(cardCert: CardCert)
}

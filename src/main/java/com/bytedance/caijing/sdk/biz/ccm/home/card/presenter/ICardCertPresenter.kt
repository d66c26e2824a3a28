package com.bytedance.caijing.sdk.biz.ccm.home.card.presenter

import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.home.LaunchParam
import com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode.IRefreshQrCodeBridge

/** Gets the main card the card certs its codes are made from. */
interface ICardCertPresenter {
    fun setListener(listener: IRefreshQrCodeBridge?)

    /** A cert for the next code: [type] and [reason] say why the code is refreshed. */
    fun getCardCert(scene: String, launchInfo: LaunchParam.LaunchInfo, useCache: Boolean, type: Int, reason: Int, callback: CardCertCallback)

    /**
     * A cert from the cache while usable, unless the launch skips the cache (its second flag), else
     * from the server; [callback] gets it with when the request started, its source (21 cache, 11
     * server) and whether it came from the cache.
     */
    fun requestCardCert(
        entryType: String,
        launchInfo: LaunchParam.LaunchInfo,
        loadingAnimationStart: Boolean,
        loadingAnimationEnd: Int,
        retryTime: Int,
        callback: (CardCert, Long, Int, Boolean) -> Unit
    )

    fun reportGetCardCertFail(launchInfo: LaunchParam.LaunchInfo, cert: CardCert)
}

package com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode

/** The main card as its cert presenter and after-check reach it: refresh the code, or show a message. */
interface IRefreshQrCodeBridge {
    fun requestRefresh(reason: String)

    fun refreshQrCode(scene: String, type: Int, reason: Int, force: Boolean)

    fun showMessage(message: String)
}

package com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode

import android.graphics.Bitmap

/** On the UI thread: shows the new code, stops the refresh animation, then runs [finish] (the success report). */
class QrCodeRefreshSuccessRunnable(
    private val qrCodeView: QrCodeView,
    private val bitmap: Bitmap,
    private val finish: () -> Unit
) : Runnable {
    override fun run() {
        qrCodeView.setQrCode(bitmap)
        qrCodeView.stopRefreshAnim()
        finish()
    }
}

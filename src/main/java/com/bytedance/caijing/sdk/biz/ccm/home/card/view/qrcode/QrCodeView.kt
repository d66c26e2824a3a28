package com.bytedance.caijing.sdk.biz.ccm.home.card.view.qrcode

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The QR code of the main card: the code image with the traffic's logo in its middle. While a new
 * code is made ([isRefreshing]) the image pulses; a tap on it asks the card for a new code.
 */
class QrCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var bridge: IRefreshQrCodeBridge? = null

    @Volatile
    var isRefreshing = false

    val qrCodeImage = ImageView(context)
    val logoLayout = FrameLayout(context)
    val logoImage: ImageView? = ImageView(context)

    private var animator: ObjectAnimator? = null

    init {
        addView(qrCodeImage, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        logoLayout.addView(logoImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(logoLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        qrCodeImage.setOnClickListener {
            if (!isRefreshing) bridge?.refreshQrCode("点击刷新", 0, 2, false)
        }
    }

    /** The code on screen. */
    var bitmap: Bitmap? = null
        private set

    fun setQrCode(bitmap: Bitmap) {
        this.bitmap = bitmap
        qrCodeImage.setImageBitmap(bitmap)
    }

    fun startRefreshAnim() {
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(qrCodeImage, ALPHA, 1f, 0.4f, 1f).apply {
            duration = 800
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    fun stopRefreshAnim() {
        animator?.cancel()
        animator = null
        qrCodeImage.alpha = 1f
    }
}

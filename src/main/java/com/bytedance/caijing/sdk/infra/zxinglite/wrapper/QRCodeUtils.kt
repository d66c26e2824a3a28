/*
 * Turns text into a QR bitmap. ZXing encodes the content into a square bit matrix using the
 * configured charset, error-correction level and margin, and each module bit becomes one black or
 * white ARGB pixel.
 */
package com.bytedance.caijing.sdk.infra.zxinglite.wrapper

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Draws QR codes with ZXing. */
object QRCodeUtils {
    /** A black-on-white QR bitmap of config.size pixels, or null when the content is empty or cannot be encoded. */
    @JvmStatic
    fun createQrCodeBitmap(config: QRCodeConfig): Bitmap? {
        if (config.content.isEmpty() || config.size <= 0) return null
        return try {
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to config.charset,
                EncodeHintType.ERROR_CORRECTION to config.errorCorrectionLevel,
                EncodeHintType.MARGIN to config.margin
            )
            // ZXing makes the matrix larger than config.size when the code plus its margin needs
            // more pixels, so the bitmap's size comes from the matrix, not from the config.
            val matrix = QRCodeWriter().encode(config.content, BarcodeFormat.QR_CODE, config.size, config.size, hints)
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Pixels are stored row by row: at width 200, pixel (3, 2) lands at 2 * 200 +
                    // 3 = 403, which matches the stride given to setPixels.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, width, 0, 0, width, height)
            }
        } catch (e: Exception) {
            null
        }
    }
}

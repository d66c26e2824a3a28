/*
 * The Builder collects content and size with defaults of UTF-8 charset, margin 0 and error level
 * L, and build fixes them into a read-only config.
 */
package com.bytedance.caijing.sdk.infra.zxinglite.wrapper

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** What a QR code is drawn from: its text, side length in pixels, text charset and error level. */
class QRCodeConfig private constructor(
    val content: String,
    val size: Int,
    val charset: String,
    val errorCorrectionLevel: ErrorCorrectionLevel,
    val margin: Int
) {
    class Builder(private val content: String, private val size: Int) {
        var charset: String = Charsets.UTF_8.name()
        var margin: Int = 0
        private var level: ErrorCorrectionLevel = ErrorCorrectionLevel.L

        /**
         * Returns the builder so that calls chain before build; charset and margin are set as
         * properties instead.
         */
        fun errorCorrectionLevel(level: ErrorCorrectionLevel) = apply { this.level = level }

        fun build() = QRCodeConfig(content, size, charset, level, margin)
    }
}

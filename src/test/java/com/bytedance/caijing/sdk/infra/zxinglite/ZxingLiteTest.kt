/*
 * Renders bitmaps through BarCodeUtils and QRCodeUtils, checking that the sizes match the ones
 * asked for and that empty content gives null.
 */
package com.bytedance.caijing.sdk.infra.zxinglite

import com.bytedance.caijing.sdk.infra.zxinglite.wrapper.BarCodeUtils
import com.bytedance.caijing.sdk.infra.zxinglite.wrapper.QRCodeConfig
import com.bytedance.caijing.sdk.infra.zxinglite.wrapper.QRCodeUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZxingLiteTest {
    @Test
    fun barCodeAndQrCodeBitmaps() {
        // The bar code takes the size asked for; empty data gives none.
        val bar = BarCodeUtils.createBarCode("CCM-12345", BarcodeFormat.CODE_128, 300, 100, null)!!
        assertEquals(300, bar.width)
        assertEquals(100, bar.height)
        assertNull(BarCodeUtils.createBarCode("", BarcodeFormat.CODE_128, 300, 100, null))
        // The content is two single-byte characters outside printable ASCII, encoded as ISO-8859-1
        // with error correction level H. The bitmap must still be 240 wide, the size given to the
        // builder.
        val qr = QRCodeUtils.createQrCodeBitmap(QRCodeConfig.Builder("\u0001\u00ff", 240).apply {
            charset = Charsets.ISO_8859_1.name()
            errorCorrectionLevel(ErrorCorrectionLevel.H)
        }.build())!!
        assertEquals(240, qr.width)
        // Empty content gives null rather than a blank bitmap, for QR codes as for bar codes.
        assertNull(QRCodeUtils.createQrCodeBitmap(QRCodeConfig.Builder("", 240).build()))
    }
}

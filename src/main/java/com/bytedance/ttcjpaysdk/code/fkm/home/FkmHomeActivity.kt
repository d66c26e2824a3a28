/*
 * Builds the page's views, starts one apply round on create, and shows every CodeGenerateResult
 * that comes back, each call replacing what was shown before. A successful code is drawn with
 * ZXing as a 400×400 black-and-white QR bitmap next to its digits. A failure clears both and puts
 * the reason into the status text.
 */
package com.bytedance.ttcjpaysdk.code.fkm.home

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.bytedance.ttcjpaysdk.code.fkm.R
import com.bytedance.ttcjpaysdk.code.fkm.code.FkmCodeServiceEngine
import com.bytedance.ttcjpaysdk.code.fkm.code.callback.CodeGenerateCallback
import com.bytedance.ttcjpaysdk.code.fkm.code.model.CodeGenerateResult
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The pay-code page (sslocal://codepay/fkm_main_page): applies for the pay code (online, else the
 * offline one) and shows it as a QR code with its digits, or why there is none; below it the
 * payee-code entry (FkmHomeActionWrapper).
 */
class FkmHomeActivity : ComponentActivity() {
    private lateinit var statusView: TextView
    private lateinit var codeView: TextView
    private lateinit var codeImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cj_pay_fkm_home_layout)
        val root = findViewById<View>(android.R.id.content)
        statusView = findViewById(R.id.fkm_code_status)
        codeView = findViewById(R.id.fkm_code_value)
        codeImage = findViewById(R.id.fkm_code_image)
        // Built for its effect on the root view; this activity keeps no reference to it.
        FkmHomeActionWrapper(root)
        FkmCodeServiceEngine().applyCode(object : CodeGenerateCallback {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
            // showCode always touches the views on that thread.
            override fun onCodeGenerated(result: CodeGenerateResult) = runOnUiThread { showCode(result) }
        })
    }

    private fun showCode(result: CodeGenerateResult) {
        FkmLogger.i("FkmHomeActivity", "code: reason=${result.reason} type=${result.codeType} source=${result.source}")
        // A result arriving after the page started finishing is dropped, so the views of a closing
        // page are not updated.
        if (isFinishing) return
        if (!result.isSuccess()) {
            // Joins the parts with spaces, leaving out a missing status and an empty message. For
            // example, reason "140001", status value "X" and message "timeout" give "140001 X
            // timeout".
            val why = listOfNotNull(result.reason, result.failStatus?.value, result.errorMsg.ifEmpty { null }).joinToString(" ")
            statusView.text = getString(R.string.cj_pay_fkm_fail, why)
            codeView.text = ""
            codeImage.setImageBitmap(null)
            return
        }
        statusView.text = getString(R.string.cj_pay_fkm_title)
        codeView.text = result.codeValue
        codeImage.setImageBitmap(qrCode(result.codeValue))
    }

    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE)
        // Row-major fill: pixel i takes column i % SIZE and row i / SIZE, so i = 401 reads the
        // matrix at (1, 1).
        val pixels = IntArray(SIZE * SIZE) { i -> if (matrix.get(i % SIZE, i / SIZE)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888)
    }

    companion object {
        /**
         * The width and height of the QR bitmap in pixels; the encoder is asked for this same
         * size.
         */
        private const val SIZE = 400
    }
}

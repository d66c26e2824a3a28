/*
 * Inflates the payee-code layout, asks the injected CJSkmService for the code image and shows it,
 * and connects a save button to the service's album save. Both service callbacks switch to the UI
 * thread with runOnUiThread before they touch views or show a toast. The activity is passed to the
 * save call as its context.
 */
package com.bytedance.ttcjpaysdk.code.skm.view

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager
import com.bytedance.ttcjpaysdk.code.skm.R
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmService
import com.bytedance.ttcjpaysdk.code.skm.api.callback.PayeeSaveCodeImgCallback
import com.bytedance.ttcjpaysdk.code.skm.utils.CJSkmLogger

/**
 * The payee-code page (sslocal://codepay/skm_main_page): shows the user's payee code card from
 * CJSkmService and saves it to the album on request.
 */
class CJSkmPayeeCodeActivity : ComponentActivity() {
    /**
     * Resolved lazily on first use inside onCreate, so no lookup runs while the activity is being
     * constructed.
     */
    private val skmService by lazy { CJServiceManager.getServiceNonNull(CJSkmService::class.java) }
    private lateinit var codeImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cj_pay_skm_payee_code_layout)
        // The source extra is read only for this log line.
        CJSkmLogger.i(TAG, "open, source=${intent.getStringExtra(EXTRA_SOURCE)}")
        codeImage = findViewById(R.id.skm_code_image)
        // The debouncing listener keeps rapid taps from starting several saves.
        findViewById<android.view.View>(R.id.skm_save_button).setDebouncingOnClickListener {
            skmService.savePayeeCodeToAlbum(this, object : PayeeSaveCodeImgCallback {
                override fun onSaveImgResult(errCode: Int) = runOnUiThread {
                    // Only errCode 1 counts as saved; any other value is shown in the toast, so an
                    // errCode of 3 shows "save failed (3)".
                    Toast.makeText(this@CJSkmPayeeCodeActivity, if (errCode == 1) "saved" else "save failed ($errCode)", Toast.LENGTH_SHORT).show()
                }
            })
        }
        // The image request starts once per onCreate, so a recreated page asks again.
        skmService.getDownloadPayeeCodeImg(object : PayeeSaveCodeImgCallback {
            override fun onGetImgResult(codeImg: Bitmap?) = runOnUiThread {
                // The image can arrive after the page has begun finishing, and this check then
                // skips the view; a null bitmap clears the image.
                if (!isFinishing) codeImage.setImageBitmap(codeImg)
            }
        })
    }

    companion object {
        private const val TAG = "PayeeCodePage"
        const val EXTRA_SOURCE = "source"
    }
}

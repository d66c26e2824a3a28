/*
 * Reads code and token from the intent, builds one NfcPayContext and NfcPayController, starts it,
 * and then serves as the controller's INfcPayView. The controller drives the page through
 * showLoading, showError and showPayStatus. The last two remove the loading overlay before writing
 * the status text. release runs in onDestroy, so the controller's session ends with the page.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleObserver
import com.bytedance.ttcjpaysdk.code.common.util.CJCodeCommonHostUtils
import com.bytedance.ttcjpaysdk.code.fkm.R
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.model.PayStatusItem
import com.bytedance.ttcjpaysdk.code.fkm.nfc.error.NfcPayErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.nfc.view.INfcPayView
import com.bytedance.ttcjpaysdk.code.fkm.nfc.view.NfcPaySecurityLoadingView

/**
 * The NFC pay page (sslocal://codepay/nfc_pay?code=..&token=..): runs one NfcPayController session
 * for the code and the tag's token and shows its loading, the pay status or the error.
 */
class NfcPayActivity : ComponentActivity(), INfcPayView {
    private lateinit var controller: NfcPayController
    private lateinit var root: FrameLayout
    private lateinit var statusView: TextView
    private var loadingView: NfcPaySecurityLoadingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cj_pay_nfc_pay_layout)
        root = findViewById(R.id.nfc_pay_root)
        statusView = findViewById(R.id.nfc_pay_status)
        CJCodeCommonHostUtils.initByteSyncSdk(this)
        // Missing extras become "", so the controller always gets non-null strings, even from a
        // link without them.
        val data = NfcPayData(intent.getStringExtra(EXTRA_CODE).orEmpty(), intent.getStringExtra(EXTRA_TOKEN).orEmpty())
        controller = NfcPayController(NfcPayContext(data), this)
        controller.process()
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the activity is still in place.
        controller.release()
        super.onDestroy()
    }

    override fun getActivity(): Activity = this

    /**
     * Lets the controller's parts follow this activity's lifecycle. An observer added late is
     * brought up to the current state by the lifecycle.
     */
    override fun registerLifecycleObserver(observer: LifecycleObserver) = lifecycle.addObserver(observer)

    override fun showLoading() {
        // Guard so that repeated calls add only one overlay.
        if (loadingView != null) return
        loadingView = NfcPaySecurityLoadingView(this, null).also {
            // The overlay fills the whole root and sits above the views added before it.
            root.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private fun hideLoading() {
        // Does nothing when no overlay is shown, so both result methods can call it freely.
        loadingView?.let { root.removeView(it) }
        loadingView = null
    }

    override fun showError(errorInfo: NfcPayErrorInfo) {
        hideLoading()
        // The status text shows only the error code; the message is not displayed.
        statusView.text = getString(R.string.cj_pay_nfc_pay_error, errorInfo.errCode)
    }

    override fun onBlePermissionFinished() {
        FkmLogger.log("NfcPayActivity", "ble permission finished")
    }

    override fun showPayStatus(item: PayStatusItem) {
        hideLoading()
        statusView.text = getString(R.string.cj_pay_nfc_pay_status, item.payStatusModel.payStatus)
    }

    companion object {
        /**
         * The intent extra names, matching the code and token query names of the page link.
         */
        const val EXTRA_CODE = "code"
        const val EXTRA_TOKEN = "token"
    }
}

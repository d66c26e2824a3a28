/*
 * The page side of an NFC pay session, through which the session reaches the UI: its Activity,
 * lifecycle registration, loading, errors and pay statuses.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.view

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import com.bytedance.ttcjpaysdk.code.fkm.model.PayStatusItem
import com.bytedance.ttcjpaysdk.code.fkm.nfc.error.NfcPayErrorInfo

/** The page of an NFC pay session. */
interface INfcPayView {
    fun getActivity(): Activity
    fun registerLifecycleObserver(observer: LifecycleObserver)
    fun showLoading()
    /**
     * NfcPayCodePolling calls this with CODE_POLLING_ERROR when polling times out.
     */
    fun showError(errorInfo: NfcPayErrorInfo)
    fun onBlePermissionFinished()

    /** A pay status of the code changed (e.g. PAYING, then SUCCEED). */
    fun showPayStatus(item: PayStatusItem)
}

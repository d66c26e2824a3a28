// Stands in for the NFC pay session's Bluetooth LE part (com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth):
// the BLE advertising of the pay code to the NFC device, and its runtime permission. That is hardware
// this build can't drive: it advertises nothing (the start fails as unsupported) and reports the
// permission step as finished at once, which is the state the session waits on.
package com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth

import android.app.Activity
import android.bluetooth.le.AdvertiseCallback
import com.bytedance.ttcjpaysdk.code.fkm.nfc.NfcPayContext

class NfcPayBleManager(val nfcPayContext: NfcPayContext) {
    val tag = "NfcPayBleManager"

    /** The session's callback; null after the session is released. */
    var callback: Callback? = null

    interface Callback {
        fun onSuccess()
        fun onPermissionRequestFinished()
        fun onFail(errCode: String = "", errMsg: String = "")
    }

    interface PermissionCallback {
        fun onPermissionResult(granted: Boolean)
    }

    /** No permission prompt here: the step finishes at once, as granted. */
    fun requestPermission(activity: Activity, permissionCallback: PermissionCallback? = null) {
        callback?.onPermissionRequestFinished()
        permissionCallback?.onPermissionResult(true)
    }

    /** Advertises nothing: the start fails as unsupported. */
    fun startAdvertise(code: String, resultCallback: AdvertiseCallback) {
        resultCallback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED)
    }
}

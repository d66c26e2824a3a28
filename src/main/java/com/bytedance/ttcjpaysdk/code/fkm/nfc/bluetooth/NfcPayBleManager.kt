/*
 * Runs the BLE side of an NFC pay session. requestPermission checks the advertise permissions and
 * asks for any that are missing, then tells both the session callback and a PermissionCallback.
 * AdvertiseIfBtEnabledCallback then calls startAdvertise, which puts the code's bytes into a
 * timed, non-connectable advertisement. [callback] is the shared sink for every outcome, from this
 * class and from the callbacks in AdvertiseCallbacks. The permission step has to come first, since
 * startAdvertise checks no permission itself.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.bytedance.ttcjpaysdk.code.fkm.nfc.NfcPayContext
import com.bytedance.ttcjpaysdk.code.skm.permission.CJSkmPermissionGuideHelper

/** Advertises an NFC pay session's code over Bluetooth LE to the NFC device, once its permission is settled. */
class NfcPayBleManager(val nfcPayContext: NfcPayContext) {
    val tag = "NfcPayBleManager"

    /** The session's callback; null after the session is released. */
    var callback: Callback? = null

    /**
     * onPermissionRequestFinished always comes before the PermissionCallback's result. onSuccess
     * and onFail report the advertising start, and onFail also reports a denied permission or
     * Bluetooth being off.
     */
    interface Callback {
        fun onSuccess()
        fun onPermissionRequestFinished()
        fun onFail(errCode: String = "", errMsg: String = "")
    }

    /**
     * Gets true only when every permission asked for is granted.
     */
    interface PermissionCallback {
        fun onPermissionResult(granted: Boolean)
    }

    /**
     * Asks through [activity] the advertising permissions not yet granted (API 31+: BLUETOOTH_ADVERTISE; below, the
     * install-time BLUETOOTH and BLUETOOTH_ADMIN), then reports the step finished and whether all are granted.
     */
    fun requestPermission(activity: Activity, permissionCallback: PermissionCallback? = null) {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_ADVERTISE)
        else arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        // Only permissions not yet granted are asked for; if every one is already granted, the
        // guide is skipped.
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        // Used on both paths: the session callback is told first, then the caller's callback gets
        // the grant.
        fun finish(granted: Boolean) {
            callback?.onPermissionRequestFinished()
            permissionCallback?.onPermissionResult(granted)
        }
        // Nothing is missing, so finish(true) runs synchronously, before requestPermission
        // returns.
        if (missing.isEmpty()) return finish(true)
        // The standard multiple-permission request intent is handed to the guide helper with
        // REQUEST_CODE_BLUETOOTH. The helper's onResult grant goes straight to finish.
        val intent = ActivityResultContracts.RequestMultiplePermissions().createIntent(activity, missing.toTypedArray())
        CJSkmPermissionGuideHelper.startGuide(activity, CJSkmPermissionGuideHelper.RequestInfo(intent, REQUEST_CODE_BLUETOOTH,
            object : CJSkmPermissionGuideHelper.RequestCallback {
                override fun onResult(granted: Boolean) = finish(granted)
            }))
    }

    /**
     * Advertises [code] (its bytes as manufacturer data, not connectable) for the NFC device to read; the start's
     * result goes to [resultCallback]. Without an adapter or LE advertiser the start fails as unsupported.
     */
    @SuppressLint("MissingPermission")
    fun startAdvertise(code: String, resultCallback: AdvertiseCallback) {
        // Reports the failure synchronously to resultCallback and returns. For the wrapper, this
        // reaches callback.onFail with the unsupported error's code.
        val advertiser = BlueToothHelper.getBluetoothAdapter()?.bluetoothLeAdvertiser
            ?: return resultCallback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED)
        // Non-connectable advertising carries data only. Low-latency mode advertises at the
        // platform's highest rate.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(false)
            .setTimeout(ADVERTISE_TIMEOUT_MS)
            .build()
        // The string is encoded as UTF-8. A code too long for the advertising packet makes the
        // start fail through onStartFailure.
        val data = AdvertiseData.Builder().addManufacturerData(MANUFACTURER_ID, code.toByteArray()).build()
        advertiser.startAdvertising(settings, data, resultCallback)
    }

    companion object {
        /**
         * Distinct from CJSkmServiceImpl's REQUEST_CODE_STORAGE (1001).
         */
        private const val REQUEST_CODE_BLUETOOTH = 1002
        /** The manufacturer id reserved for no company (0xFFFF), under which the code's bytes go. */
        const val MANUFACTURER_ID = 0xFFFF
        /** The longest advertising the platform allows (3 min); nothing else stops it. */
        private const val ADVERTISE_TIMEOUT_MS = 180_000
    }
}

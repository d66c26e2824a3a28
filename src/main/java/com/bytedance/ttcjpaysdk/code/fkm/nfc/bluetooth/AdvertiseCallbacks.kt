/*
 * Two BLE advertising callbacks for the NFC pay session, used in sequence.
 * AdvertiseIfBtEnabledCallback takes the permission outcome, checks Bluetooth again and then
 * starts advertising through the manager, passing the result wrapper along. The wrapper forwards
 * the start's success or failure to the manager's session callback, so every outcome ends at
 * NfcPayBleManager.callback.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings

/** Passes the advertising's start result to the manager's session callback. */
class AdvertiseResultCallbackWrapper(private val bleManager: NfcPayBleManager) : AdvertiseCallback() {
    override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
        bleManager.callback?.onSuccess()
    }

    override fun onStartFailure(errorCode: Int) {
        // The platform's numeric advertise error is passed on as text, always with the same
        // message.
        bleManager.callback?.onFail(errorCode.toString(), "advertise failed")
    }
}

/** Once the Bluetooth permission is settled: advertises [code] if Bluetooth is still on, else reports the failure. */
class AdvertiseIfBtEnabledCallback(
    private val bleManager: NfcPayBleManager,
    private val code: String,
    private val resultCallback: AdvertiseResultCallbackWrapper
) : NfcPayBleManager.PermissionCallback {
    override fun onPermissionResult(granted: Boolean) {
        if (!granted) {
            bleManager.callback?.onFail("permission_denied", "bluetooth permission denied")
            return
        }
        // A device without an adapter gives null here, so it is reported as bt_disabled too.
        if (BlueToothHelper.getBluetoothAdapter()?.isEnabled != true) {
            bleManager.callback?.onFail("bt_disabled", "bluetooth disabled")
            return
        }
        bleManager.startAdvertise(code, resultCallback)
    }
}

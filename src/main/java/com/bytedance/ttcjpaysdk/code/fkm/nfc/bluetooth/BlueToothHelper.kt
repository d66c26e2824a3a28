/*
 * Looks up the Bluetooth adapter through the application's BluetoothManager system service, for
 * the NFC pay BLE code.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv

/** The device's Bluetooth adapter; null when it has none. */
object BlueToothHelper {
    /**
     * A missing system service and a missing adapter both give null.
     */
    @JvmStatic
    fun getBluetoothAdapter(): BluetoothAdapter? =
        CJEnv.getApplication().getSystemService(BluetoothManager::class.java)?.adapter
}

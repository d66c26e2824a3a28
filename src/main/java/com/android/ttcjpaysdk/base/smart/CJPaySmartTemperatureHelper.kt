/*
 * Instances write one process-wide value, because temperature lives in the companion. Any
 * instance's read or release therefore changes what every reader sees.
 */
package com.android.ttcjpaysdk.base.smart

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * The device temperature the pay pages read (the battery's, in tenths of a degree), kept while a
 * cashier is open: [checkTemperature] reads it, [release] forgets it when the cashier closes.
 */
class CJPaySmartTemperatureHelper {
    fun checkTemperature(context: Context? = null) {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // Intent without subscribing, so there is nothing to unregister.
        val battery = context?.applicationContext?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // A null context or a missing extra leaves -1, the same as after release.
        temperature = battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) ?: -1
        CJLogger.i(TAG, "temperature: $temperature")
    }

    fun release() {
        temperature = -1
    }

    companion object {
        private const val TAG = "CJPaySmartTemperatureHelper"

        /** The last temperature read; -1 when none is known. */
        @Volatile
        @JvmStatic
        var temperature: Int = -1
            private set
    }
}

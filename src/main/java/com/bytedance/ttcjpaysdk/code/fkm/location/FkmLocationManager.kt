/*
 * Keeps the newest last-known fix among all enabled providers for other code to read. locate never
 * requests updates, so the value is only as fresh as the system's cache.
 */
package com.bytedance.ttcjpaysdk.code.fkm.location

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger

/**
 * The device's last known location for the pay-code risk params; read only when the app already
 * holds a location permission (the module never asks for it).
 */
object FkmLocationManager {
    @Volatile
    var lastLocation: Location? = null
        private set

    @JvmStatic
    fun locate() {
        val app = CJEnv.getApplication()
        // Either fine or coarse permission is enough. Without both, the earlier lastLocation is
        // kept unchanged.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) {
            FkmLogger.log("FkmLocationManager", "locate: no permission")
            return
        }
        val manager = app.getSystemService(LocationManager::class.java) ?: return
        try {
            // Picks the fix with the latest time; when no provider has a fix, lastLocation becomes
            // null.
            lastLocation = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            FkmLogger.error("FkmLocationManager", "locate: $e")
        }
    }
}

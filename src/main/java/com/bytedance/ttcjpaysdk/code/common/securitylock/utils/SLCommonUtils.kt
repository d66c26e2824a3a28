/*
 * Reads the fingerprint hardware through the platform FingerprintManager, by default from the
 * application context, so the lock can tell whether a biometric option exists.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.utils

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import com.bytedance.caijing.sdk.infra.base.env.CJEnv

/** The device's biometrics as the security lock can use them. */
object SLCommonUtils {
    const val BIO_TYPE_FINGERPRINT = "FINGERPRINT"

    /**
     * Gives null when the system offers no fingerprint service, and getBioType then answers "".
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getFingerprintManager(context: Context = CJEnv.getApplication()): FingerprintManager? =
        context.getSystemService(FingerprintManager::class.java)

    /** "FINGERPRINT" when the device has a fingerprint sensor, else "". */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getBioType(): String =
        if (getFingerprintManager()?.isHardwareDetected == true) BIO_TYPE_FINGERPRINT else ""
}

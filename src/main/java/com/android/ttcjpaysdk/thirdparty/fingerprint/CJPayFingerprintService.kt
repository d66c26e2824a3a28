/*
 * Implements the fingerprint service: support checks, a local-enabled check, verify, cancel and
 * close. A verify reads the user's encrypted record from the preference store, builds the
 * decrypting cipher first so a key problem is reported before the sensor starts, then asks the
 * sensor to authenticate and decrypts the record on success. Every outcome reaches the caller
 * through the callback on the main looper, and the cancellation signal kept in a field lets
 * cancelFingerprintVerify stop the running read. The init block hands the application context to
 * the preference store, so this service must exist before that store is read.
 */
package com.android.ttcjpaysdk.thirdparty.fingerprint

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import com.android.ttcjpaysdk.base.service.ICJPayFingerprintService
import com.android.ttcjpaysdk.base.service.ICJPayFingerprintVerifyCallback
import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The SDK's fingerprint pay on the device's fingerprint sensor (FingerprintManager). Enabling
 * fingerprint pay left, per user, a secret record encrypted under an AES key
 * ([CJPayFingerprintSharedPrefUtils]), a software key that no keystore operation can be bound to; once
 * the sensor recognises a finger, a verify decrypts the record with that key and hands it
 * ("|"-separated, the TOTP secret and step among its fields) to the caller.
 *
 * Failures: -1000 the fingerprints changed (the key is invalid), -1001 the key can't be used, -1003 a
 * finger not recognised (the sensor keeps reading), -1005 the record can't be read; other codes are
 * the sensor's own (5 canceled, 7 locked out, 10 canceled by the user).
 */
class CJPayFingerprintService(context: Context) : ICJPayFingerprintService {
    /**
     * Prefers the application context so the service does not hold an activity; falls back to the
     * given one when that is null.
     */
    private val appContext: Context = context.applicationContext ?: context
    private val prefs = CJPayFingerprintSharedPrefUtils.getInstance()
    private var cancelSignal: CancellationSignal? = null

    init {
        CJPayFingerprintSharedPrefUtils.appContext = appContext
    }

    /**
     * Uses the caller's context when given, else the application context; null when the system
     * offers no fingerprint service.
     */
    private fun manager(context: Context?): FingerprintManager? =
        (context ?: appContext).getSystemService(FingerprintManager::class.java)

    override fun isSupportFingerprint(context: Context?): Boolean {
        val manager = manager(context) ?: return false
        // Any exception from the manager, such as a SecurityException, counts as unsupported.
        return runCatching { manager.isHardwareDetected && manager.hasEnrolledFingerprints() }.getOrDefault(false)
    }

    override fun isLocalEnableFingerprint(context: Context?, uid: String, checkKey: Boolean): Boolean {
        val aid = CJEnv.getHostAid()
        // Enabled needs a user, a stored record and a serial number under the current host aid;
        // with checkKey the cipher must also build, so a missing or broken key gives false.
        if (uid.isEmpty() || prefs.getToken(uid, aid).isEmpty() || prefs.getSerialNum(uid, aid).isEmpty()) return false
        return !checkKey || runCatching { cipher(uid) }.isSuccess
    }

    /** The AES/GCM cipher that decrypts the record of [uid]; throws when the key or IV is missing or invalid. */
    private fun cipher(uid: String): Cipher {
        val aid = CJEnv.getHostAid()
        val key = Base64.decode(prefs.getKey(uid, aid), Base64.NO_WRAP)
        val iv = Base64.decode(prefs.getIv(uid, aid), Base64.NO_WRAP)
        // Missing key or IV bytes fail here with IllegalArgumentException rather than later inside
        // Cipher.init.
        require(key.isNotEmpty() && iv.isNotEmpty()) { "no fingerprint key" }
        // Uses a 128-bit GCM tag; the IV must be the one the record was encrypted with, or doFinal
        // fails its tag check.
        return Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv)) }
    }

    override fun verifyFingerprint(uid: String?, callback: ICJPayFingerprintVerifyCallback) {
        val user = uid.orEmpty()
        val token = prefs.getToken(user, CJEnv.getHostAid())
        if (token.isEmpty()) {
            callback.onVerifyFailed(-1005, "no fingerprint record")
            return
        }
        // The cipher is built before the sensor is asked, so a key failure ends the verify without
        // any sensor read.
        val cipher = try {
            cipher(user)
        } catch (e: KeyPermanentlyInvalidatedException) {
            callback.onVerifyFailed(-1000, "fingerprint changed")
            return
        } catch (e: Exception) {
            callback.onVerifyFailed(-1001, "fingerprint key error")
            return
        }
        // Checked after the cipher, so -1001 covers both a key problem and a missing sensor.
        val manager = manager(null)
        if (manager == null) {
            callback.onVerifyFailed(-1001, "no fingerprint sensor")
            return
        }
        val signal = CancellationSignal()
        // Kept so cancelFingerprintVerify can stop this read; a later verify replaces it.
        cancelSignal = signal
        // No crypto object is passed and flags are 0; callbacks are delivered on the main looper
        // through the handler.
        manager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                val record = runCatching {
                    // Decodes the Base64 record and decrypts it; any failure, such as a bad tag or
                    // malformed Base64, becomes null and is reported as -1005.
                    String((result?.cryptoObject?.cipher ?: cipher).doFinal(Base64.decode(token, Base64.NO_WRAP)), Charsets.UTF_8)
                }.getOrNull()
                if (record == null) callback.onVerifyFailed(-1005, "fingerprint record unreadable") else callback.onVerifySucceeded(record)
            }

            override fun onAuthenticationFailed() {
                // Fires for each unrecognised finger while the sensor keeps reading, so it can
                // come several times before a success or an error.
                callback.onVerifyFailed(-1003, "fingerprint not recognised")
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // Sensor errors pass through with their own code; a null message becomes an empty
                // string.
                callback.onVerifyFailed(errorCode, errString?.toString().orEmpty())
            }
        }, Handler(Looper.getMainLooper()))
    }

    override fun cancelFingerprintVerify() {
        // Cancels only a live signal and then drops it, so a repeated call does nothing.
        cancelSignal?.takeUnless { it.isCanceled }?.cancel()
        cancelSignal = null
    }

    override fun closeFingerprint(context: Context?, uid: String, hostInfo: JSONObject?, onResult: ((Boolean) -> Unit)?) {
        CJLogger.i("CJPayFingerprintService", "close fingerprint pay")
        // Removes the user's four stored values for the current host aid and reports success at
        // once; no request is made here.
        prefs.clear(uid, CJEnv.getHostAid())
        onResult?.invoke(true)
    }
}

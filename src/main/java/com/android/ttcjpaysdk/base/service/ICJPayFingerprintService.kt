/*
 * Fingerprint pay in steps: two checks say whether the device and the user can use it,
 * verifyFingerprint runs a verify that cancelFingerprintVerify can stop, and closeFingerprint
 * turns it off.
 */
package com.android.ttcjpaysdk.base.service

import android.content.Context
import org.json.JSONObject

/** Fingerprint payment. */
interface ICJPayFingerprintService {
    /** Whether the device has a fingerprint sensor with fingerprints enrolled. */
    fun isSupportFingerprint(context: Context?): Boolean

    /** Whether fingerprint pay is enabled on this device for [uid]; [checkKey] also checks its key. */
    fun isLocalEnableFingerprint(context: Context?, uid: String, checkKey: Boolean): Boolean

    /**
     * Answers through callback with either the unlocked data or an error.
     */
    fun verifyFingerprint(uid: String?, callback: ICJPayFingerprintVerifyCallback)

    fun cancelFingerprintVerify()

    /** Turns fingerprint pay off for [uid]; [onResult] gets whether it was turned off. */
    fun closeFingerprint(context: Context?, uid: String, hostInfo: JSONObject?, onResult: ((Boolean) -> Unit)?)
}

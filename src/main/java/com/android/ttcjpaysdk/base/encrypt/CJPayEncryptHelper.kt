/*
 * Puts one lazily made TFCCEncrypt proxy behind static calls. encryptData and decrypt check their
 * input, call the proxy, and log a failure when the proxy returns an empty string. encrypt and
 * getEncryptDataSM only forward to encryptData. md5Encrypt works on its own with the platform's
 * MessageDigest.
 */
package com.android.ttcjpaysdk.base.encrypt

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** Encrypts the fields of the SDK's requests (passwords, certificate numbers, face data) through the TFCC proxy. */
object CJPayEncryptHelper {
    private const val TAG = "CJPayEncryptHelper"
    /**
     * Made on first use under Kotlin's default synchronized lazy, so every caller shares one
     * instance.
     */
    private val proxy: CJPayEncryptProxy by lazy { TFCCEncrypt() }

    /** Whether fields of [scene] are sent encrypted: every scene is once an engine is there. */
    @JvmStatic
    fun isEncryptEnabled(scene: CJEncryptScene?): Boolean = scene != null

    /** [data] encrypted for [scene]; "" when it can't be. [processId], [desc] and [fieldName] say what it is for the log. */
    @JvmStatic
    fun encryptData(scene: CJEncryptScene?, data: String?, processId: String?, desc: String?, fieldName: String?): String {
        // A null scene, or null or empty data, returns "" without calling the proxy, so "" means
        // both nothing to encrypt and failure.
        if (scene == null || data.isNullOrEmpty()) return ""
        val result = proxy.encrypt(scene, data, null)
        // Only the description, field name and process id are logged, never the data.
        if (result.isEmpty()) CJLogger.i(TAG, "encrypt failed: $desc $fieldName process=$processId")
        return result
    }

    /** [data] encrypted for [scene] (the pre-verify steps' password and one-time password); "" when it can't be. */
    @JvmStatic
    fun encrypt(scene: CJEncryptScene?, data: String?, processId: String?, desc: String?, fieldName: String? = null): String =
        encryptData(scene, data, processId, desc, fieldName)

    /** [data] (encrypted for [scene]) decrypted; "" when it can't be. [processId] and [fieldName] say what it is for the log. */
    @JvmStatic
    fun decrypt(scene: CJEncryptScene?, data: String?, processId: String?, fieldName: String?): String {
        if (scene == null || data.isNullOrEmpty()) return ""
        val result = proxy.decrypt(scene, data)
        if (result.isEmpty()) CJLogger.i(TAG, "decrypt failed: $fieldName process=$processId")
        return result
    }

    /** [data] SM-encrypted for [scene] (the TFCC engine's SM cipher); "" when it can't be. */
    @JvmStatic
    fun getEncryptDataSM(scene: CJEncryptScene?, data: String?, desc: String?, fieldName: String?): String =
        encryptData(scene, data, "", desc, fieldName)

    /** The MD5 of the text as lower-case hex; "" for null. */
    @JvmStatic
    fun md5Encrypt(data: String?): String {
        if (data == null) return ""
        // Each of the 16 digest bytes prints as two lower-case hex digits, a byte of -1 as ff, so
        // the result is always 32 characters.
        return java.security.MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}

package com.bytedance.caijing.sdk.infra.base.api.tfcc

/**
 * The TFCC SM-cipher library (outside system). Registered by the host when it has one.
 * [errorCode] gets the library's error code at index 0; a null or empty result is a failure.
 */
interface TFCCService {
    /** A cipher instance, passed to the calls below. */
    fun createTFCC(): Any?

    fun encryptWithSM(instance: Any, key: String, data: String, errorCode: IntArray): String?

    /** Encrypts with the public [key] alone. */
    fun encryptWithSM(key: String, data: String, errorCode: IntArray): String?

    fun decryptWithSM(instance: Any?, key: String, data: String, errorCode: IntArray): String?
}

/*
 * CJPayEncryptHelper calls its engine through this interface: it passes a null key to encrypt and
 * treats an empty result from either method as failure.
 */
package com.android.ttcjpaysdk.base.encrypt

/** One way of encrypting the SDK's data for a scene; [getProxyType] tells the ways apart (TFCC is 3). */
interface CJPayEncryptProxy {
    fun getProxyType(): Int

    /** [rawData] encrypted with [key] (the proxy's own key when null or empty); "" on failure. */
    fun encrypt(bizScene: CJEncryptScene, rawData: String, key: String?): String

    /** The text that [encrypt] was given; "" on failure. */
    fun decrypt(bizScene: CJEncryptScene, encryptedData: String): String
}

/*
 * Encrypts bytes with a caller-supplied public key through the TFCC service. The bytes are
 * Base64-encoded first, and the ciphertext is returned as URL-safe Base64 without padding.
 */
package com.android.ttcjpaysdk.base.h5.jsb

import android.text.TextUtils
import android.util.Base64

import com.bytedance.caijing.sdk.infra.base.api.tfcc.TFCCService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

object TfccUtil {
    @JvmStatic
    fun encryptWithPublicKey(publicKey: String, rawData: ByteArray): String? {
        // Empty input returns null, as do a missing service and an empty ciphertext below.
        if (rawData.isEmpty()) {
            return null
        }
        val errorCodeArray = intArrayOf(-1)
        val needEncryptStr = Base64.encodeToString(rawData, Base64.NO_WRAP)
        if (!TextUtils.isEmpty(needEncryptStr)) {
            // A blank key skips encryption and returns the plain Base64 text; for example, the
            // bytes of "ab" give "YWI=".
            val finalEncryptedData = if (publicKey.isNotBlank()) {
                val encryptData = CJServiceManager.getService(TFCCService::class.java)
                    ?.encryptWithSM(publicKey, needEncryptStr, errorCodeArray)
                if (encryptData == null || TextUtils.isEmpty(encryptData)) {
                    return null
                }
                // URL-safe Base64 without padding
                encryptData.replace('+', '-').replace('/', '_').replace("=", "")
            } else {
                needEncryptStr
            }

            return finalEncryptedData
        }
        return null
    }
}

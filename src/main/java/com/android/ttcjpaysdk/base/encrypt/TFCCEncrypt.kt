/*
 * Encrypts and decrypts strings with the TFCC service's SM routines behind the encrypt proxy
 * interface. encrypt Base64-encodes the text, encrypts it with the given or built-in key, and
 * returns URL-safe Base64 without padding. decrypt maps those characters back, decrypts with the
 * built-in key, and Base64-decodes the result. Failures are reported through
 * CJPayEncryptUploadUtil and return an empty string. The handle that encrypt creates is kept in a
 * field and reused by decrypt.
 */
package com.android.ttcjpaysdk.base.encrypt

import android.text.TextUtils
import android.util.Base64

import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.infra.base.api.tfcc.TFCCService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

internal class TFCCEncrypt : CJPayEncryptProxy {

    override fun getProxyType(): Int {
        return 3
    }

    /**
     * This field is replaced on every encrypt call. It is null before the first call, or when no
     * TFCCService is registered.
     */
    private var tfccInstance: Any? = null

    override fun encrypt(bizScene: CJEncryptScene, rawData: String, key: String?): String {
        // Empty input is still reported, then returns empty without touching the service.
        if (rawData.isEmpty()) {
            CJPayEncryptUploadUtil.walletEnigmaUpload(bizScene, "encrypt", "", "")
            return ""
        }
        tfccInstance = CJServiceManager.getService(TFCCService::class.java)?.createTFCC()
        var tfccKey = key
        // A null or empty key falls back to the built-in key bytes, read as a string.
        if (tfccKey.isNullOrEmpty()) {
            tfccKey = String(CJPayBasicUtils.getTfccKey())
        }

        // The service can write its error code into slot 0; -1 is reported if nothing is written
        // there.
        val errorCodeArray = intArrayOf(-1)
        // For example, "ab" becomes "YWI=" before encryption.
        val needEncryptStr =
            Base64.encodeToString(rawData.toByteArray(), Base64.NO_WRAP)

        if (!TextUtils.isEmpty(needEncryptStr)) {
            try {
                // This throws when no handle exists, and the catch below reports the failure and
                // returns empty.
                val instance = tfccInstance!!
                val encryptData = CJServiceManager.getServiceNonNull(TFCCService::class.java)
                    .encryptWithSM(instance, tfccKey, needEncryptStr, errorCodeArray)

                if (encryptData == null || encryptData.isEmpty()) {
                    CJPayEncryptUploadUtil.walletEnigmaErrorUpload(
                        bizScene,
                        "encrypt",
                        errorCodeArray[0].toString(),
                        "加密失败"
                    )
                    return ""
                }
                // URL-safe Base64 without padding
                return encryptData.replace('+', '-').replace('/', '_').replace("=", "")
            } catch (e: Exception) {
                e.printStackTrace()
                CJPayEncryptUploadUtil.walletEnigmaErrorUpload(
                    bizScene,
                    "encrypt",
                    "",
                    "加密抛异常:${e.message}"
                )
                return ""
            }
        }
        return ""
    }

    override fun decrypt(bizScene: CJEncryptScene, encryptedData: String): String {
        val errorCodeArray = IntArray(1)
        try {
            if (encryptedData.isEmpty()) {
                CJPayEncryptUploadUtil.walletEnigmaUpload(bizScene, "decrypt", "", "")
                return ""
            }
            // This reverses encrypt's mapping, so "a-b_c" becomes "a+b/c".
            val base64Data = encryptedData.replace('-', '+').replace('_', '/')
            val tfcc = CJServiceManager.getServiceNonNull(TFCCService::class.java)
            // A handle created here stays local and is not saved to the field.
            val tfccInstance = tfccInstance ?: tfcc.createTFCC()
            // decrypt always uses the built-in key, because it takes no key parameter.
            val decryptedData =
                tfcc.decryptWithSM(tfccInstance, String(CJPayBasicUtils.getTfccKey()), base64Data, errorCodeArray)
            // The empty result is reported, but processing continues. The decode below then either
            // yields an empty string or throws into the catch.
            if (TextUtils.isEmpty(decryptedData)) {
                CJPayEncryptUploadUtil.walletEnigmaErrorUpload(
                    bizScene,
                    "decrypt",
                    errorCodeArray[0].toString(),
                    "解密抛异常 decryptData is empty"
                )
            }
            val finalData = Base64.decode(decryptedData?.toByteArray(), Base64.NO_WRAP)
            return String(finalData)
        } catch (e: Exception) {
            // The catch reports the code from slot 0 together with the exception message.
            e.printStackTrace()
            CJPayEncryptUploadUtil.walletEnigmaErrorUpload(
                bizScene,
                "decrypt",
                errorCodeArray[0].toString(),
                "解密抛异常:${e.message}"
            )
            return ""
        }
    }
}

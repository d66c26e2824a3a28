/*
 * Turns the JSON text that carries a certificate signature into CertSignParams.
 */
package com.android.ttcjpaysdk.base.utils

import com.android.ttcjpaysdk.base.service.CertSignParams
import org.json.JSONObject

object CJPayCertSignUtils {
    /**
     * The signature in a certificate sign's result extra, a JSON object with "sign_data" and
     * "cert_sn"; null when there is none.
     */
    @JvmStatic
    fun getCertData(certData: String?): CertSignParams? {
        // Null, empty or malformed text all yield null instead of throwing.
        val json = certData?.takeIf { it.isNotEmpty() }?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return null
        val signData = json.optString("sign_data")
        if (signData.isEmpty()) return null
        // A missing cert_sn becomes an empty string, since optString defaults to one.
        return CertSignParams(signData, json.optString("cert_sn"))
    }
}

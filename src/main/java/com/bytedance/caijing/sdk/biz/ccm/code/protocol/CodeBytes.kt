/*
 * Shared helpers of the fixed-layout protocols: big-endian integers, HMAC-SHA256 and byte
 * concatenation build a code body, and run wraps a protocol's computation with the cert check, the
 * hop to a worker thread and the mapping of failures to error codes.
 */
package com.bytedance.caijing.sdk.biz.ccm.code.protocol

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.cert.CardCert
import com.bytedance.caijing.sdk.biz.ccm.code.CcmCode
import com.bytedance.caijing.sdk.biz.ccm.code.GenerateCallback
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import com.bytedance.ttcjpaysdk.code.common.util.DataConvertor
import java.io.ByteArrayOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The pieces the fixed-layout protocols build a code from. */
internal object CodeBytes {
    /** An unusable cert (no uses left, expired) or bad card data or key. */
    const val ERROR_CERT = "130001"
    /**
     * Used when the computation threw; the exception message is passed on after the protocol name.
     */
    const val ERROR_GENERATE = "130002"

    /**
     * Keeps the low 32 bits, most significant byte first: 258 gives 00 00 01 02, and higher bits
     * are dropped.
     */
    fun int32(value: Long): ByteArray = byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())

    /**
     * Null when the key hex can't be decoded; otherwise the full 32-byte MAC, which each protocol
     * truncates.
     */
    fun hmac(keyHex: String, data: ByteArray): ByteArray? {
        val key = DataConvertor.bytesFromHexString(keyHex) ?: return null
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return mac.doFinal(data)
    }

    fun concat(vararg parts: ByteArray): ByteArray = ByteArrayOutputStream().apply { parts.forEach { write(it) } }.toByteArray()

    /** Runs [compute] off the main thread: its hex is the code of [protocol]; null is a failure. */
    fun run(cert: CardCert, protocol: String, callback: GenerateCallback, compute: () -> String?) {
        // Checked on the caller's thread, so an invalid cert reports its error synchronously,
        // before any work is queued.
        if (!cert.isValid()) {
            callback.onError(ErrorInfo(ERROR_CERT, "card cert invalid, remaining: ${cert.remainingUseCount}"))
            return
        }
        // From here on, the callback runs on the CPU pool thread, not on the caller's thread.
        CJPool.executeCPU(Runnable {
            val value = try {
                compute()
            } catch (e: Exception) {
                callback.onError(ErrorInfo(ERROR_GENERATE, "$protocol: ${e.message}"))
                return@Runnable
            }
            // A null result and an empty one both count as bad card data or key.
            if (value.isNullOrEmpty()) callback.onError(ErrorInfo(ERROR_CERT, "$protocol: card data or key invalid"))
            else callback.onSuccess(CcmCode(value, protocol))
        })
    }
}

package com.bytedance.ttcjpaysdk.code.fkm.code

import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.fkm.code.callback.CodeGenerateCallback
import com.bytedance.ttcjpaysdk.code.fkm.code.model.ApplyPaymentCodeValueRespBean
import com.bytedance.ttcjpaysdk.code.fkm.code.model.FkmCodeType
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.model.req.ApplyPaymentCodeValueReqBean
import com.bytedance.ttcjpaysdk.code.fkm.network.FkmNetworkManager
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Makes pay codes: applies for the online code and the offline code data at once (the helper
 * merges both answers), and makes offline codes from the kept data: prefix + user index + a
 * 6-digit time-based one-time number (HMAC-SHA1 of the time step, as in TOTP).
 */
class FkmCodeServiceEngine {
    fun applyCode(callback: CodeGenerateCallback) {
        val helper = PaymentCodeApplyHelper(callback)
        val uid = CJEnv.getHostUserId()
        FkmLogger.i(TAG, "applyCode")
        FkmNetworkManager.post(METHOD_APPLY, ApplyPaymentCodeValueReqBean(uid, FkmCodeType.ONLINE.value),
            ApplyPaymentCodeValueRespBean::class.java, OnlineApplyNetworkCallback(helper))
        FkmNetworkManager.post(METHOD_APPLY, ApplyPaymentCodeValueReqBean(uid, FkmCodeType.OFFLINE.value),
            ApplyPaymentCodeValueRespBean::class.java, OfflineApplyNetworkCallback(helper))
    }

    /** The offline code for now; "" when the seed is not usable. */
    fun generateOfflineCodeValue(data: FkmOfflineCodeData, timeMillis: Long = System.currentTimeMillis()): String {
        return try {
            val key = hexToBytes(data.seed.orEmpty())
            if (key.isEmpty()) return ""
            val step = timeMillis / 1000 / data.interval.coerceAtLeast(1)
            val counter = ByteArray(8) { i -> (step ushr (56 - 8 * i)).toByte() }
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
            val hash = mac.doFinal(counter)
            val offset = hash[hash.size - 1].toInt() and 0x0f
            val binary = ((hash[offset].toInt() and 0x7f) shl 24) or ((hash[offset + 1].toInt() and 0xff) shl 16) or
                ((hash[offset + 2].toInt() and 0xff) shl 8) or (hash[offset + 3].toInt() and 0xff)
            data.prefix.orEmpty() + data.userIndex.orEmpty() + (binary % 1_000_000).toString().padStart(6, '0')
        } catch (e: Exception) {
            FkmLogger.error(TAG, "generateOfflineCodeValue: $e")
            ""
        }
    }

    private fun hexToBytes(hex: String): ByteArray {
        if (hex.length % 2 != 0) return ByteArray(0)
        return ByteArray(hex.length / 2) { i -> hex.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
    }

    companion object {
        private const val TAG = "FkmCodeServiceEngine"
        const val METHOD_APPLY = "codecore.v1.apply_payment_code_value"
    }
}

/*
 * Fires the online and offline apply requests back to back without waiting, each with its own
 * callback over one shared PaymentCodeApplyHelper. Offline codes are made locally from stored
 * FkmOfflineCodeData. The hex seed becomes the key of a CJPayOTPGenerator with 6 digits and the
 * data's interval, and the generated number follows the prefix and user index.
 */
package com.bytedance.ttcjpaysdk.code.fkm.code

import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.bytedance.ttcjpaysdk.code.fkm.code.callback.CodeGenerateCallback
import com.bytedance.ttcjpaysdk.code.fkm.code.model.ApplyPaymentCodeValueRespBean
import com.bytedance.ttcjpaysdk.code.fkm.code.model.FkmCodeType
import com.bytedance.ttcjpaysdk.code.fkm.logger.FkmLogger
import com.bytedance.ttcjpaysdk.code.fkm.model.req.ApplyPaymentCodeValueReqBean
import com.bytedance.ttcjpaysdk.code.fkm.network.FkmNetworkManager
import com.android.ttcjpaysdk.thirdparty.fingerprint.CJPayOTPGenerator

/**
 * Makes pay codes: applies for the online code and the offline code data at once (the helper
 * merges both answers), and makes offline codes from the kept data: prefix + user index + a
 * 6-digit time-based one-time number ([CJPayOTPGenerator]).
 */
class FkmCodeServiceEngine {
    fun applyCode(callback: CodeGenerateCallback) {
        val helper = PaymentCodeApplyHelper(callback)
        val uid = CJEnv.getHostUserId()
        FkmLogger.i(TAG, "applyCode")
        // The two posts differ only in code type and callback; being separate network calls, their
        // answers may arrive in either order.
        FkmNetworkManager.post(METHOD_APPLY, ApplyPaymentCodeValueReqBean(uid, FkmCodeType.ONLINE.value),
            ApplyPaymentCodeValueRespBean::class.java, OnlineApplyNetworkCallback(helper))
        FkmNetworkManager.post(METHOD_APPLY, ApplyPaymentCodeValueReqBean(uid, FkmCodeType.OFFLINE.value),
            ApplyPaymentCodeValueRespBean::class.java, OfflineApplyNetworkCallback(helper))
    }

    /** The offline code for now; "" when the seed is not usable. */
    fun generateOfflineCodeValue(data: FkmOfflineCodeData, timeMillis: Long = System.currentTimeMillis()): String {
        return try {
            // A null seed becomes "", which gives an empty key and so an empty code.
            val key = hexToBytes(data.seed.orEmpty())
            if (key.isEmpty()) return ""
            // Example: prefix "28", user index "0001" and one-time number "123456" give
            // "280001123456". The interval is narrowed to Int for the generator.
            data.prefix.orEmpty() + data.userIndex.orEmpty() + CJPayOTPGenerator(key, 6, data.interval.toInt()).generate(timeMillis)
        } catch (e: Exception) {
            FkmLogger.error(TAG, "generateOfflineCodeValue: $e")
            ""
        }
    }

    private fun hexToBytes(hex: String): ByteArray {
        // An odd length yields an empty array, which generateOfflineCodeValue treats as no key.
        if (hex.length % 2 != 0) return ByteArray(0)
        return ByteArray(hex.length / 2) { i -> hex.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
    }

    companion object {
        private const val TAG = "FkmCodeServiceEngine"
        const val METHOD_APPLY = "codecore.v1.apply_payment_code_value"
    }
}

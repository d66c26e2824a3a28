/*
 * Derives the one-time code in a fixed order: time step, counter bytes, HMAC, truncation, then
 * modulo and padding; generate() with no argument uses the corrected clock.
 */
package com.android.ttcjpaysdk.thirdparty.fingerprint

import com.android.ttcjpaysdk.thirdparty.verify.mode.FingerPrintTotpProofread
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The time-based one-time password (RFC 6238, HMAC-SHA1) of the fingerprint pay: [digits] digits
 * from [key] and the current [periodSeconds]-long time step, the time corrected by the server's clock
 * ([FingerPrintTotpProofread]).
 */
class CJPayOTPGenerator(private val key: ByteArray, private val digits: Int, private val periodSeconds: Int) {
    fun generate(): String = generate(FingerPrintTotpProofread.currentTimeMillis())

    fun generate(timeMillis: Long): String {
        // Whole seconds divided by the period, e.g. 59000 ms with a 30 s period gives step 1; a
        // period below 1 is treated as 1, so there is no division by zero.
        val step = timeMillis / 1000 / periodSeconds.coerceAtLeast(1)
        // Big-endian: byte 0 takes the highest 8 bits of step and byte 7 the lowest.
        val counter = ByteArray(8) { i -> (step ushr (8 * (7 - i))).toByte() }
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key, "HmacSHA1"))
        val hash = mac.doFinal(counter)
        // The last byte's low nibble picks where four bytes are read; it is at most 15, so
        // offset+3 stays inside the 20-byte hash.
        val offset = hash[hash.size - 1].toInt() and 0x0f
        // The top bit is masked off so the value is a non-negative 31-bit number.
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or ((hash[offset + 1].toInt() and 0xff) shl 16) or
            ((hash[offset + 2].toInt() and 0xff) shl 8) or (hash[offset + 3].toInt() and 0xff)
        var mod = 1
        repeat(digits) { mod *= 10 }
        // E.g. 6 digits give mod 1000000, and binary 1234 yields "001234".
        return (binary % mod).toString().padStart(digits, '0')
    }
}

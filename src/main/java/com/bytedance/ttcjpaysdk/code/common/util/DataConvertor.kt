/*
 * Converts between hex text and bytes. Reading rejects bad input with null instead of throwing,
 * and writing always gives two lowercase digits per byte.
 */
package com.bytedance.ttcjpaysdk.code.common.util

/** Hex text to and from bytes. */
object DataConvertor {
    /** The bytes of a hex string ("0aFF" → [0x0a, 0xff]); null when it is empty, of odd length or not hex. */
    @JvmStatic
    fun bytesFromHexString(hex: String?): ByteArray? {
        if (hex.isNullOrEmpty() || hex.length % 2 != 0) return null
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            val high = Character.digit(hex[2 * i], 16)
            val low = Character.digit(hex[2 * i + 1], 16)
            // Character.digit gives -1 for a non-hex char, so "0g" returns null rather than a
            // partly filled array.
            if (high < 0 || low < 0) return null
            out[i] = ((high shl 4) or low).toByte()
        }
        return out
    }

    /**
     * Each byte is formatted unsigned, so [0x0a, -1] gives "0aff", which reads back through
     * bytesFromHexString unchanged.
     */
    @JvmStatic
    fun bytesToHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}

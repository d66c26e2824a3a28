/*
 * Trims the name, then keeps at most 12 characters plus an ellipsis; a 15-character name becomes
 * 13 characters, and null gives an empty string.
 */
package com.bytedance.caijing.sdk.biz.ccm

/** Trims a traffic (ride-code owner) name for titles; long names are cut with an ellipsis. */
object TrafficNameProcessor {
    private const val MAX_LENGTH = 12

    @JvmStatic
    fun process(name: String?): String {
        val text = name?.trim().orEmpty()
        return if (text.length > MAX_LENGTH) text.substring(0, MAX_LENGTH) + "…" else text
    }
}

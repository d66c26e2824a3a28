/*
 * Maps a server validity string to an enum: null or empty gives VALID, an exact match gives that
 * entry, and any other string falls back to OPEN, not UNKNOWN.
 */
package com.bytedance.ttcjpaysdk.code.fkm.model

enum class FkmValidStatus(val value: String) {
    VALID("VALID"),                 // 没有使用中的码实例
    OPEN("OPEN"),                   // 使用中(离线码、动态码)
    ACTIVATE("ACTIVATE"),           // 使用中(在线码)
    KICK_ACTIVATE("KICK_ACTIVATE"), // 使用中(在线码)，需要提示用户顶号
    UNKNOWN("UNKNOWN");

    companion object {
        fun fromValue(value: String?): FkmValidStatus {
            if (value.isNullOrEmpty()) {
                return FkmValidStatus.VALID
            }
            val status = values().find { it.value == value }
            return status ?: OPEN
        }
    }
}

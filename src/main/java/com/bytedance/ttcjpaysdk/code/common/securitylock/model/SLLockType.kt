/*
 * Enum of lock types keyed by string. fromValue matches on the stored value, so "GESTURE" gives
 * GEST, and an unknown or null value gives CLOSED.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.model

enum class SLLockType(val value: String) {
    CLOSED("CLOSED"),
    LOCK("LOCK"),
    BIO("BIO"),
    GEST("GESTURE");

    companion object {
        fun fromValue(value: String?): SLLockType {
            return values().firstOrNull { it.value == value } ?: CLOSED
        }
    }
}

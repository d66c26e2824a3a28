/*
 * Maps a server step code to an enum constant. The same code string appears under several kinds,
 * so a lookup always pairs it with the kind.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

/**
 * What the server tells a ride-code step to do next, by kind: 1 the device cert, 2 the card cert,
 * 3 the after-check (risk check). [value] is the server's code.
 */
enum class StepCode(val kind: Int, val value: String) {
    DEVICE_BLACK_USER(1, "BLACK_USER"),
    DEVICE_CHECK_PWD(1, "CHECK_PWD"),
    CARD_NEED_OPEN(2, "NEED_OPEN"),
    CARD_RISK_USER(2, "RISK_USER"),
    CHECK_DONE(3, "DONE"),
    CHECK_NEED_OPEN(3, "NEED_OPEN"),
    CHECK_RISK_USER(3, "RISK_USER"),
    CHECK_NEED_PRE_UPDATE_CC(3, "NEED_PRE_UPDATE_CC"),
    CHECK_NEED_DEVICE_CERT(3, "NEED_DEVICE_CERT"),
    CHECK_DELETE_CUR_CC(3, "DELETE_CUR_CC"),
    CHECK_DELETE_ALL_CC(3, "DELETE_ALL_CC"),
    CHECK_CHECK_PWD(3, "CHECK_PWD");

    /**
     * create searches all constants in order. Example: ("NEED_OPEN", 2) gives CARD_NEED_OPEN,
     * ("NEED_OPEN", 3) gives CHECK_NEED_OPEN, and ("NEED_OPEN", 1) or a null code gives null.
     */
    companion object {
        const val KIND_DEVICE = 1
        const val KIND_CARD = 2
        const val KIND_CHECK = 3

        /** The step of [kind] whose code is [code]; null when there is none. */
        @JvmStatic
        fun create(code: String?, kind: Int): StepCode? = values().firstOrNull { it.kind == kind && it.value == code }
    }
}

/*
 * Lists NFC pay error codes grouped by leading digit, with "-1" as UNKNOWN. Every entry keeps the
 * empty default errMsg.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc.error

enum class NfcPayErrorInfo(val errCode: String, val errMsg: String = "") {
    NET_WORK_ERROR("10001"),
    PARAM_ERROR("10002"),

    BIND_CODE_ERROR("20001"),
    BIND_CODE_ERROR_ACCOUNT_INVALID("20002"),
    BIND_CODE_CODE_INVALID("20003"),

    CODE_POLLING_ERROR("30001"),

    UNKNOWN("-1")
}

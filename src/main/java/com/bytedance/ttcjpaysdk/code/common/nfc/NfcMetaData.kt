/*
 * Holds optional NFC fields tid, action, bid and token, all null by default.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc

data class NfcMetaData(
    val tid: String? = null,
    val action: String? = null,
    val bid: String? = null,
    val token: String? = null
)

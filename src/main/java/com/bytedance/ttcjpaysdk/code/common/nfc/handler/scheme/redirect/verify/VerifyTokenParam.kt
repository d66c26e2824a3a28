/*
 * Pairs the tag data with a request timeout; 5000 ms applies when the URI gives no usable positive
 * value.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify

import com.bytedance.ttcjpaysdk.code.common.nfc.NfcMetaData

/** One verify-token call: the NFC tag's data and the request's timeout in ms. */
data class VerifyTokenParam(val metaData: NfcMetaData, val timeout: Long = DEFAULT_TIMEOUT) {
    companion object {
        const val DEFAULT_TIMEOUT = 5000L
    }
}

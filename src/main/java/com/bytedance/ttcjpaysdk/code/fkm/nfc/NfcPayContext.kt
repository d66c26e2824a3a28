/*
 * Holds one session's data and a single NfcPayRequester created with the context, so every part
 * given this context shares that requester.
 */
package com.bytedance.ttcjpaysdk.code.fkm.nfc

import com.bytedance.ttcjpaysdk.code.fkm.nfc.net.NfcPayRequester

/** The pay code and the token (from the NFC tag's verify) of one NFC pay session. */
data class NfcPayData(val code: String, val token: String)

/** What the parts of one NFC pay session share: its data and its requester. */
class NfcPayContext(val nfcPayData: NfcPayData) {
    val requester = NfcPayRequester()
}

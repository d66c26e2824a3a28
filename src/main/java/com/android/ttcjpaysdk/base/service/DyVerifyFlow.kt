/*
 * Maps each verify product to a fixed lowercase string; callers compare and send value, so each
 * string must stay as it is.
 */
package com.android.ttcjpaysdk.base.service

/** The verify products of the risk-verify flow, with the names the server and verifier use. */
enum class DyVerifyFlow(val value: String) {
    PASSWORD("password"),
    SMS("sms"),
    FACE("face"),
    FINGERPRINT("fingerprint"),
    CERT("cert"),
}

package com.bytedance.caijing.sdk.biz.ccm.code

/** A computed ride-code value (hex of the bytes the QR carries) and the protocol that made it. */
data class CcmCode(val value: String, val protocol: String) {
    /** The protocol, as the generation event reports it. */
    val code: String get() = protocol
}

/*
 * Small models shared by transport requests: ErrorInfo describes a failed call, and ToCBase is the
 * serializable user base put into request bodies.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.network.model

import com.bytedance.caijing.sdk.infra.base.account.CJAccount
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Why a transport request gave no answer: a code and message, and whether the network failed. */
data class ErrorInfo(val code: String, val message: String?, val isNetworkError: Boolean) {
    companion object {
        fun fromResponse(code: String, message: String?) = ErrorInfo(code, message, false)
        /**
         * Local and server failures both have isNetworkError false; only network() sets it true,
         * with code "-99".
         */
        fun fromMessage(message: String) = ErrorInfo("-1", message, false)
        fun network(message: String?) = ErrorInfo("-99", message, true)
    }
}

/** The user-side base every transport request carries. */
@Serializable
data class ToCBase(
    @SerialName("uid") val uid: String,
    @SerialName("sdk_version") val sdkVersion: String,
    @SerialName("client_time") val clientTime: Long,
) {
    companion object {
        /**
         * Build a new base per request: client_time is the epoch milliseconds at creation, and uid
         * falls back to empty when the host has no user.
         */
        fun create() = ToCBase(CJAccount.getCurrentHostUserInfo()?.userId.orEmpty(), "1.0.0", System.currentTimeMillis())
    }
}

/*
 * Holds a failure code and message. networkError builds the one used when a call got no answer,
 * always with code 140002.
 */
package com.bytedance.ttcjpaysdk.code.fkm

/** Why a pay-code request failed. */
data class ErrorInfo(val errorCode: String, val errorMsg: String = "") {
    companion object {
        const val NETWORK_ERROR_CODE = "140002"

        @JvmStatic
        fun networkError(msg: String = "network error") = ErrorInfo(NETWORK_ERROR_CODE, msg)
    }
}

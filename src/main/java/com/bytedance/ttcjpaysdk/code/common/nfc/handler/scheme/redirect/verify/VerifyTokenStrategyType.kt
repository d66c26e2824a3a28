/*
 * Chooses how to handle a verify-token result. Login problems map to NO_LOGIN, and server and
 * network errors map to ERROR. Every other code, including SUCCESS and OTHER, maps to ROUTE.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify

enum class VerifyTokenStrategyType {
    ROUTE,

    NO_LOGIN,

    ERROR;

    companion object {
        fun resolveStrategy(retCode: VerifyTokenCode): VerifyTokenStrategyType {
            return when (retCode) {
                VerifyTokenCode.NO_LOGIN,
                VerifyTokenCode.GW_NO_LOGIN -> NO_LOGIN
                VerifyTokenCode.SERVER_ERROR,
                VerifyTokenCode.NETWORK_ERROR -> ERROR
                else -> ROUTE
            }
        }
    }
}

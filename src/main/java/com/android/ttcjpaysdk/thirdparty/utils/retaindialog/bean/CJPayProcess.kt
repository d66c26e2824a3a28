/*
 * Maps a process name to a CJPayProcess; any unmatched or empty string becomes Unknown, which the
 * growth-decision parser also sets when contact info is absent.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

enum class CJPayProcess(val value: String) {
    ConfirmPayment("ConfirmPayment"),
    ConfirmAndVerify("ConfirmAndVerify"),
    Verify("Verify"),
    Login("Login"),
    SecondaryPayment("SecondaryPayment"),
    ConfirmFrontHomePage("ConfirmFrontHomePage"),
    Unknown("Unknown");

    companion object {
        fun fromValue(value: String): CJPayProcess {
            return values().find { it.value == value } ?: Unknown
        }
    }
}

/*
 * Maps a function name to a CJPayFunction; any unmatched or empty string becomes Default.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

enum class CJPayFunction(val value: String) {
    Password("Password"),
    SMS("SMS"),
    Finger("Finger"),
    NoPassword("NoPassword"),
    Default("Default");

    companion object {
        fun fromValue(value: String) = values().find { it.value == value } ?: Default
    }
}

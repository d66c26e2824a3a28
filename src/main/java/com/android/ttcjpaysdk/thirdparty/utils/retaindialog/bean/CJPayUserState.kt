/*
 * Wraps the raw state text. fromValue makes a new instance, and data class equality compares
 * instances by that text.
 */
package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

/** The user's state as the growth decision names it (the server's own values, kept as given). */
data class CJPayUserState(val value: String) {
    companion object {
        fun fromValue(value: String): CJPayUserState = CJPayUserState(value)
    }
}

package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

enum class CJPayBehavior(val value: String) {
    ClosePage("ClosePage"),
    BackPage("BackPage");

    companion object {
        fun fromValue(value: String): CJPayBehavior {
            // Any unmatched value, including empty, maps to ClosePage.
            return values().find { it.value == value } ?: ClosePage
        }
    }
}

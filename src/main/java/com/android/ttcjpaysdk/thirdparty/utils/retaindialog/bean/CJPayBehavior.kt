package com.android.ttcjpaysdk.thirdparty.utils.retaindialog.bean

enum class CJPayBehavior(val value: String) {
    ClosePage("ClosePage");

    companion object {
        fun fromValue(value: String): CJPayBehavior {
            // ClosePage is the only constant, so every value, including empty, maps to it.
            return values().find { it.value == value } ?: ClosePage
        }
    }
}

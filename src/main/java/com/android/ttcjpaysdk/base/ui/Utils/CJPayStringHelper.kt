package com.android.ttcjpaysdk.base.ui.Utils

/** Texts as pages show them. */
object CJPayStringHelper {
    /** [text] trimmed; null when it is null or blank, so callers fall back to their own. */
    @JvmStatic
    fun getDisplayText(text: String?): String? = text?.trim()?.takeIf { it.isNotEmpty() }
}

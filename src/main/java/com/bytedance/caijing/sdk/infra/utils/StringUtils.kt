/*
 * Turns a null string into an empty one; any other string passes through.
 */
package com.bytedance.caijing.sdk.infra.utils

object StringUtils {
    @JvmStatic
    fun nullToEmpty(s: String?): String = s ?: ""
}

/*
 * Shares one lenient Json: unknown keys are ignored, invalid values are coerced to defaults, and
 * nulls are not written.
 */
package com.android.ttcjpaysdk.kmp.common.utils

import kotlinx.serialization.json.Json

object CJJsonUtils {
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
    }

    fun getJson(): Json = json
}

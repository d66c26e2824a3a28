/*
 * Resolves colours from a context's theme through several fallbacks, so callers always get a
 * colour rather than an exception.
 */
package com.android.ttcjpaysdk.base.theme

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

object CJPayThemeUtils {
    private const val DEFAULT_COLOR = 0xFF161823.toInt()

    /**
     * The colour that the context's theme gives attr (a colour value or a colour resource). When
     * the theme does not set it, id is tried as a colour resource; failing that, the default text
     * colour.
     */
    @JvmStatic
    fun getColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (context.theme.resolveAttribute(attr, value, true)) {
            // A theme that sets the attribute to a literal colour gives it directly in value.data.
            if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) return value.data
            // The return inside runCatching leaves getColor itself. If the resource lookup throws,
            // resolution falls through to the last step.
            if (value.resourceId != 0) runCatching { return ContextCompat.getColor(context, value.resourceId) }
        }
        return runCatching { ContextCompat.getColor(context, attr) }.getOrDefault(DEFAULT_COLOR)
    }
}

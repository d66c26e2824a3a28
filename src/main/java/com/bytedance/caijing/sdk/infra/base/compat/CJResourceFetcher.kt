/*
 * Reads string resources and returns an empty string instead of failing when the context is null
 * or the lookup throws.
 */
package com.bytedance.caijing.sdk.infra.base.compat

import android.content.Context

/** Strings by resource id; "" when there is no context or no such string. */
object CJResourceFetcher {
    @JvmStatic
    fun getString(context: Context?, resId: Int): String =
        context?.let { runCatching { it.getString(resId) }.getOrNull() }.orEmpty()

    /**
     * The arguments come in the other order; the result is the same as the method above.
     */
    @JvmStatic
    fun getString(resId: Int, context: Context?): String = getString(context, resId)

    @JvmStatic
    fun fetchString(resId: Int, context: Context?): String = getString(context, resId)
}

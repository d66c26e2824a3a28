/*
 * Resolves std view colours from a Theme: getContentColor picks white or a dark content colour,
 * and getDrawable tints a resource with that colour.
 */
package com.android.ttcjpaysdk.base.framework.container.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.android.ttcjpaysdk.base.framework.container.abs.Theme

/** Colours of the std parts per theme. */
object CJPayStdThemeManager {
    /**
     * Written as a Long literal above Int range, so toInt keeps the same ARGB bits.
     */
    private const val DARK_CONTENT = 0xFF161823.toInt()

    /** Icon and text colour: dark on LIGHT, white on DARK; SYSTEM (or null) follows night mode. */
    fun getContentColor(context: Context, theme: Theme?): Int {
        // SYSTEM or null fall back to night mode, so on a night-mode device they give white.
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val dark = when (theme) {
            Theme.DARK -> true
            Theme.LIGHT -> false
            else -> night
        }
        return if (dark) Color.WHITE else DARK_CONTENT
    }

    /** The drawable res tinted with the theme's content colour; null when res cannot be loaded. */
    fun getDrawable(context: Context, res: Int, theme: Theme?): Drawable? {
        val drawable = runCatching { ContextCompat.getDrawable(context, res) }.getOrNull() ?: return null
        // mutate gives this drawable its own state, so tinting does not recolour other drawables
        // loaded from the same resource.
        return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, getContentColor(context, theme)) }
    }
}

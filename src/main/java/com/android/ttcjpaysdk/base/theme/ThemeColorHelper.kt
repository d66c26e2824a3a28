/*
 * Gives fixed colours that do not follow the theme; every caller gets the same value.
 */
package com.android.ttcjpaysdk.base.theme

object ThemeColorHelper {
    /** Red of error tips under inputs. */
    @JvmStatic
    fun getErrorTipColor(): Int = 0xFFFF4E33.toInt()
}

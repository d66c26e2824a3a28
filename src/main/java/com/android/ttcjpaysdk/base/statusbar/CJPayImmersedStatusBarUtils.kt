/*
 * Reads the status bar height from the platform's status_bar_height dimension and sets or clears
 * the light-status-bar flag on a window. The Activity overloads just pass the Activity's window
 * down, and a null Activity or window does nothing.
 */
package com.android.ttcjpaysdk.base.statusbar

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window

/** The status bar of the SDK's immersive pages: its height, and dark or light icons. */
object CJPayImmersedStatusBarUtils {
    /** The status bar's height in pixels (0 without a context or when the system gives none). */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        // getIdentifier returns 0 when the platform resource does not exist, which the next line
        // turns into a height of 0.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Dark icons on a light status bar when [light]. */
    @JvmStatic
    fun setWindowStatusBarLightMode(window: Window?, light: Boolean) {
        val decor = window?.decorView ?: return
        // The light-status-bar flag exists only from API 23; on older systems the call leaves the
        // window unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            decor.systemUiVisibility = if (light) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    @JvmStatic
    fun setLightStatusBar(activity: Activity?, light: Boolean) = setWindowStatusBarLightMode(activity?.window, light)

    /**
     * Same as setLightStatusBar: light true means dark icons.
     */
    @JvmStatic
    fun adjustStatusBarMode(activity: Activity?, light: Boolean) = setLightStatusBar(activity, light)
}

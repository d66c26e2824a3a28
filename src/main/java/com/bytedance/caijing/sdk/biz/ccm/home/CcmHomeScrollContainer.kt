/*
 * Relays every vertical scroll offset to its listeners and turns it into a two-state toolbar
 * theme, calling the theme callback only when that state flips. The toolbar and the callback are
 * set separately; without a toolbar, only the listeners hear of scrolling.
 */
package com.bytedance.caijing.sdk.biz.ccm.home

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import com.bytedance.caijing.sdk.biz.ccm.widget.CcmToolbar
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home page's scrolling content. It tells its listeners each scroll offset, and switches the
 * bound toolbar to the dark theme once the content has scrolled under it (back when it returns).
 */
class CcmHomeScrollContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {

    interface OnHomeScrollChangeListener {
        fun onHomeScrollChanged(offset: Int)
    }

    /** The toolbar theme callback that can also re-apply the page's current theme. */
    interface UpdateToolbarThemeCallback : CcmToolbar.IUpdateToolbarThemeCallback {
        fun refreshToolbarTheme()
    }

    /**
     * Copy-on-write lets listeners be added or removed, even from inside a callback, without
     * breaking the loop in onScrollChanged.
     */
    val scrollChangeListeners = CopyOnWriteArrayList<OnHomeScrollChangeListener>()

    private var toolbar: CcmToolbar? = null
    private var themeCallback: CcmToolbar.IUpdateToolbarThemeCallback? = null
    /**
     * The last theme reported. It starts light, so the first callback fires only once the offset
     * passes the toolbar height.
     */
    private var toolbarDark = false

    fun bindToolbar(toolbar: CcmToolbar) {
        this.toolbar = toolbar
    }

    fun setUpdateToolbarThemeCallback(callback: CcmToolbar.IUpdateToolbarThemeCallback?) {
        themeCallback = callback
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangeListeners.forEach { it.onHomeScrollChanged(t) }
        val bar = toolbar ?: return
        // The comparison is strict: with a 120 px toolbar, offset 120 stays light and 121 turns
        // dark.
        val dark = t > bar.height
        if (dark != toolbarDark) {
            toolbarDark = dark
            themeCallback?.updateToolbarTheme(dark)
        }
    }
}

/*
 * Inflates layouts into a parent. For layouts of resource package 0x46, it rewrites their view ids
 * from package byte 0x7f back to 0x46 so that lookups by 0x46 ids match.
 */
package com.bytedance.caijing.sdk.infra.base.compat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object CJLayoutInflater {
    /** Inflates [layoutId] with [context], adds it to [parent] and returns the new view. */
    @JvmStatic
    fun inflate(context: Context, parent: ViewGroup, layoutId: Int): View =
        LayoutInflater.from(context).inflate(layoutId, parent, false).also {
            // Inflating with attachToRoot false returns the new view itself rather than the
            // parent, so its ids can be rewritten before addView.
            if (layoutId ushr 24 == 0x46) restorePackageByte(it)
            parent.addView(it)
        }

    /**
     * The layouts of the 0x46 resource package name their views by ids of that package's type 0x06,
     * which aapt writes with the package byte 0x7f: [view] and its children get their package byte back,
     * so the code finds them by their 0x4606.... ids.
     */
    @JvmStatic
    fun restorePackageByte(view: View) {
        // Keeps the low 24 bits, so 0x7f06001a becomes 0x4606001a; a view without an id (-1) has
        // top byte 0xff and is left alone.
        if (view.id ushr 24 == 0x7f && (view.id ushr 16) and 0xff == 0x06) {
            view.id = (0x46 shl 24) or (view.id and 0xffffff)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) restorePackageByte(view.getChildAt(i))
    }
}

/*
 * Shared page names and the chosen quick-bind bank index. The index is a plain static var, so it
 * stays set across pages until clearSubCardIndex(false) or an assignment resets it to -1.
 */
package com.android.ttcjpaysdk.bindcard.base.utils

/** Shared bits of the bind-card pages. */
object CJPayQuickBindCardUtils {
    /** Names the bind-card flow gives in the events that close the counter pages under it. */
    const val PAGE_NAME = "bind_card"
    const val PAGE_NAME_BACK = "bind_card_back"

    /** The quick-bind bank chosen in the list (its index); -1 for none. */
    @JvmStatic
    var subCardIndex: Int = -1

    /** Forgets the chosen quick-bind bank ([keepSelected] keeps it). */
    @JvmStatic
    fun clearSubCardIndex(keepSelected: Boolean) {
        if (!keepSelected) subCardIndex = -1
    }
}

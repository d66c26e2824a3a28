/*
 * Appends page names to one shared list and logs the whole list each time. Both methods lock the
 * object, and pages() returns a copy.
 */
package com.android.ttcjpaysdk.bindcard.base.utils

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** Keeps the bind-card pages the user went through, in order, for the flow's logs. */
object BindCardPageTracker {
    private val pages = mutableListOf<String>()

    @JvmStatic
    @Synchronized
    fun recordPage(name: String) {
        pages.add(name)
        CJLogger.i("BindCardPageTracker", "pages: $pages")
    }

    @JvmStatic
    @Synchronized
    fun pages(): List<String> = pages.toList()
}

/*
 * via sets the page and returns the same finder, so CJPageFinder().via(view) can be passed
 * straight on.
 */
package com.bytedance.caijing.sdk.infra.base.api.btm

/** Names the page (a View or an Activity/Context) whose BTM codes a report asks for. */
class CJPageFinder {
    var page: Any? = null
        private set

    fun via(page: Any?): CJPageFinder = apply { this.page = page }
}

/*
 * Holds the context store a std page's logger reports from; it stays null until
 * bindContextProvider is called, and only that method can change it.
 */
package com.android.ttcjpaysdk.base.framework.container.base

import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider

/** Logger of a std page; it reads what it reports from the page's context store. */
open class StdBaseLogger {
    var contextProvider: ICJContextProvider? = null
        private set

    fun bindContextProvider(provider: ICJContextProvider?) {
        contextProvider = provider
    }
}

/*
 * Holds an optional view and exposes its context.
 */
package com.android.ttcjpaysdk.base.framework

import android.content.Context
import android.view.View

/**
 * Parent of the SDK's view wrappers: a piece of a page built around one view. Wrappers made
 * without a view must not read [context].
 */
open class BaseWrapper @JvmOverloads constructor(private val wrappedView: View? = null) {
    /**
     * Read from the view on every access; without a view it throws IllegalStateException naming
     * the wrapper's class.
     */
    val context: Context
        get() = checkNotNull(wrappedView) { "${javaClass.simpleName} has no view" }.context
}

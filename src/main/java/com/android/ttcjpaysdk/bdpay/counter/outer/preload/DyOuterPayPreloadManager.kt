/*
 * Inflates the outer counter's layouts on request, with no caching in the shown code.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.preload

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Builds the outer counter's layouts: inflates [layoutId] into [parent] (attached when [attach]). */
object DyOuterPayPreloadManager {
    /**
     * Exposed as a static method so Java callers can reach it without the object instance.
     */
    @JvmStatic
    fun preloadLayout(context: Context, layoutId: Int, parent: ViewGroup?, attach: Boolean): View =
        LayoutInflater.from(context).inflate(layoutId, parent, attach)
}

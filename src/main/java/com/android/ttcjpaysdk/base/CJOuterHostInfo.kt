/*
 * Keeps one process-wide CJContext for the outer payment in a volatile field. Reading it before
 * any set creates and stores a default context, so after that first read isContextInitialized
 * reports true as well.
 */
package com.android.ttcjpaysdk.base

import com.bytedance.caijing.sdk.infra.base.core.CJContext

/**
 * The context (merchant, app, event params) of the payment an outer app (app-to-app) started. Set
 * by the outer pay entry; read by its pages and reports.
 */
object CJOuterHostInfo {
    @Volatile
    private var context: CJContext? = null

    /** The outer payment's context; an empty one before the outer entry set it. */
    @JvmStatic
    @get:JvmName("cJContextValue")
    var cJContext: CJContext
        get() = context ?: CJContext.create("outer_pay", "", "", emptyMap()).also { context = it }
        set(value) {
            context = value
        }

    @JvmStatic
    fun getCJContext(): CJContext = cJContext

    @JvmStatic
    fun isContextInitialized(): Boolean = context != null
}

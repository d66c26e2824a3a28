/*
 * Thin wrappers over android.util.Log, one per level, each taking an optional throwable that Log
 * prints after the message.
 */
package com.bytedance.caijing.sdk.infra.base.logger

import android.util.Log

/**
 * The SDK's log: every line goes to android.util.Log under the caller's tag.
 */
object CJLogger {
    /**
     * JvmOverloads gives Java callers the two-argument form without the throwable.
     */
    @JvmStatic
    @JvmOverloads
    fun i(tag: String, content: String, tr: Throwable? = null) {
        Log.i(tag, content, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, content: String, tr: Throwable? = null) {
        Log.d(tag, content, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, content: String, tr: Throwable? = null) {
        Log.w(tag, content, tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, content: String, tr: Throwable? = null) {
        Log.e(tag, content, tr)
    }
}

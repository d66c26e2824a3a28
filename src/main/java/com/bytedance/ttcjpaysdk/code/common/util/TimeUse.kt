/*
 * Uses the monotonic elapsed-realtime clock, so durations from since stay right when the wall
 * clock is changed.
 */
package com.bytedance.ttcjpaysdk.code.common.util

import android.os.SystemClock

/** Elapsed-time stamps for measuring how long a step took. */
object TimeUse {
    @JvmStatic
    fun now(): Long = SystemClock.elapsedRealtime()

    @JvmStatic
    fun since(start: Long): Long = now() - start
}

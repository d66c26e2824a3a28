/*
 * Wall-clock milliseconds from System.currentTimeMillis; the value moves if the device clock does.
 */
package com.android.ttcjpaysdk.kmp.base.util

object SystemTimeUtils {
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}

/*
 * Thin wrappers that route transport logs to CJLogger at info or error level.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.log

import com.android.ttcjpaysdk.kmp.base.alog.CJLogger

object TransportLogger {
    fun info(tag: String, msg: String) = CJLogger.i(tag, msg)
    fun error(tag: String, msg: String) = CJLogger.e(tag, msg)
}

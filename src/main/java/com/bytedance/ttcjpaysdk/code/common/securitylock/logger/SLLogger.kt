/*
 * Forwards each level to CJLogger with the tag prefixed, so tag Home becomes SecurityLock-Home and
 * all lock logs share one filter.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.logger

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** The security lock's log, under one prefix. */
object SLLogger {
    private const val PREFIX = "SecurityLock-"

    @JvmStatic
    fun d(tag: String, msg: String) = CJLogger.d(PREFIX + tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = CJLogger.i(PREFIX + tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String) = CJLogger.e(PREFIX + tag, msg)
}

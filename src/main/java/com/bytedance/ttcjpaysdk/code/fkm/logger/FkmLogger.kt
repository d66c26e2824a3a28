/*
 * Forwards to CJLogger with "Fkm-" before every tag. log is the same as i and writes at info
 * level.
 */
package com.bytedance.ttcjpaysdk.code.fkm.logger

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** The pay-code module's log, under one prefix. */
object FkmLogger {
    private const val PREFIX = "Fkm-"

    @JvmStatic
    fun d(tag: String, msg: String) = CJLogger.d(PREFIX + tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = CJLogger.i(PREFIX + tag, msg)

    @JvmStatic
    fun log(tag: String, msg: String) = CJLogger.i(PREFIX + tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) = CJLogger.e(PREFIX + tag, msg)
}

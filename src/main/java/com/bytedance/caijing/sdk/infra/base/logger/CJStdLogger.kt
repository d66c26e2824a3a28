/*
 * Prefixes each line with its method name before passing it to CJLogger, so i("Pay", "onCreate",
 * "start") logs "onCreate: start" under tag Pay.
 */
package com.bytedance.caijing.sdk.infra.base.logger

/**
 * Log lines of the standard pages, each naming the method it comes from: "method: msg" under tag.
 */
object CJStdLogger {
    @JvmStatic
    fun i(tag: String, method: String, msg: String) = CJLogger.i(tag, "$method: $msg")

    @JvmStatic
    fun d(tag: String, method: String, msg: String) = CJLogger.d(tag, "$method: $msg")

    @JvmStatic
    fun e(tag: String, method: String, msg: String) = CJLogger.e(tag, "$method: $msg")
}

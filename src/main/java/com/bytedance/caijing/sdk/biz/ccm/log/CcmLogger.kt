/*
 * Forwards each call to CJLogger with the tag prefixed, so a tag "Home" is logged as "Ccm-Home"
 * and all ride-code lines can be filtered together. The long names are plain aliases of the short
 * ones, and @JvmStatic lets Java call them without INSTANCE.
 */
package com.bytedance.caijing.sdk.biz.ccm.log

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** The ride-code pages' log, with its own tag prefix. Callers use both the short and the long names. */
object CcmLogger {
    private const val PREFIX = "Ccm-"

    @JvmStatic fun i(tag: String, msg: String) = CJLogger.i(PREFIX + tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = CJLogger.d(PREFIX + tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = CJLogger.w(PREFIX + tag, msg)
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, tr: Throwable? = null) = CJLogger.e(PREFIX + tag, msg, tr)

    @JvmStatic fun info(tag: String, msg: String) = i(tag, msg)
    @JvmStatic fun debug(tag: String, msg: String) = d(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = w(tag, msg)
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String, tr: Throwable? = null) = e(tag, msg, tr)
    @JvmStatic fun log(tag: String, msg: String) = i(tag, msg)
}

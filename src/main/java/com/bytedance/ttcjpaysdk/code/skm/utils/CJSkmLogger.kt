/*
 * Forwards info and error lines to CJLogger, so a tag of Payer is logged as CJSkm-Payer.
 */
package com.bytedance.ttcjpaysdk.code.skm.utils

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/** The payee-code module's log, under one prefix. */
object CJSkmLogger {
    /**
     * JvmStatic lets Java callers call CJSkmLogger.i directly.
     */
    @JvmStatic
    fun i(tag: String, msg: String) = CJLogger.i("CJSkm-$tag", msg)

    @JvmStatic
    fun e(tag: String, msg: String) = CJLogger.e("CJSkm-$tag", msg)
}

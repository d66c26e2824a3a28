/*
 * Sends log lines to CJLogger under the implementer's own tag, which CJTag() supplies on every
 * call; e() passes the throwable only when one is given.
 */
package com.android.ttcjpaysdk.base.ktextension

import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * An object that names itself in logs: the log calls below use [CJTag] as the log tag.
 */
interface ICJTag {
    fun CJTag(): String
}

fun ICJTag.i(msg: String) = CJLogger.i(CJTag(), msg)

fun ICJTag.d(msg: String) = CJLogger.d(CJTag(), msg)

fun ICJTag.w(msg: String) = CJLogger.w(CJTag(), msg)

@JvmOverloads
fun ICJTag.e(msg: String, tr: Throwable? = null) {
    if (tr == null) CJLogger.e(CJTag(), msg) else CJLogger.e(CJTag(), msg, tr)
}

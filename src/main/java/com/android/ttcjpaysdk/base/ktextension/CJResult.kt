package com.android.ttcjpaysdk.base.ktextension

/**
 * The outcome of a guarded block: its value (null on failure), whether it succeeded ([result]) and
 * the error it threw, if any.
 */
data class CJResult<T>(val value: T?, val result: Boolean, val throwable: Throwable?)

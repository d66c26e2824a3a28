/*
 * Routes caught exceptions to CJLogger and, in the report variants, to CJReporter as well.
 * logError, logException and logCatch only log. reportCatch logs and then reports, and
 * reportException, monitorException and alertCodeExtMsg all go through it; the last two use the
 * CJCatch tag.
 */
package com.android.ttcjpaysdk.base.utils

import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * Logging and reporting of exceptions caught in SDK code. [where] names the catching code as
 * "Class#method"; the report uses it as the exception name.
 */
object CJBasicCommonUtils {
    private const val TAG = "CJCatch"

    @JvmStatic
    fun logError(where: String, e: Throwable?) = CJLogger.e(TAG, where, e)

    @JvmStatic
    fun logException(where: String, e: Throwable?) = logError(where, e)

    @JvmStatic
    fun logCatch(tag: String, where: String, e: Throwable?) = CJLogger.e(tag, where, e)

    /** Reports [e] as a level-1 exception named [where]. */
    @JvmStatic
    fun reportCatch(tag: String, where: String, e: Throwable?) {
        CJLogger.e(tag, where, e)
        // When e is null, a new Exception carrying where is reported, so the reporter always gets
        // a Throwable.
        CJReporter.reportException(null, where, 1, e ?: Exception(where))
    }

    @JvmStatic
    fun reportException(tag: String, where: String, e: Throwable?) = reportCatch(tag, where, e)

    @JvmStatic
    fun monitorException(where: String, e: Throwable?) = reportCatch(TAG, where, e)

    @JvmStatic
    fun alertCodeExtMsg(where: String, e: Throwable?) = reportCatch(TAG, where, e)
}

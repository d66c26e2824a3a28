/*
 * Checks whether an offline resource set named amap exists under the directory given by the plugin
 * Gecko config, looking up both services through getCJService. The check runs inside runCatching
 * and is timed. When the check fails or finds nothing, the outcome is logged and sent as a
 * cjpay_run_catch_result monitor event with a short stack trace. Both public wrappers delegate to
 * the same check, so they always agree.
 */
package com.bytedance.caijing.sdk.biz.trip.performance

import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.tf
import com.bytedance.caijing.sdk.infra.base.api.gecko.GeckoService
import com.bytedance.caijing.sdk.infra.base.api.plugin.gecko.IPluginGecko
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.core.di.getCJService
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy
import java.io.File

object TripGeckoUtils {

    fun isCustomGeckoAvailable(): Boolean = checkGeckoOfflineExists()

    fun useGecko(): Boolean = checkGeckoOfflineExists()

    /**
     * Returns true only through the early return inside the lambda. Every other path ends by
     * returning false, including a null service, a null config, a rejected directory or a thrown
     * exception.
     */
    fun checkGeckoOfflineExists(): Boolean {
        val tag = "runCatching"
        // Five frames go into the reported trace, while the debug log gets ten.
        val trace = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
        val debugTrace = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
        CJLogger.d(tag, "Debug\n $debugTrace")
        val startTime = System.currentTimeMillis()
        val result = runCatching {
            val pluginGecko = getCJService(IPluginGecko::class.java)
            val geckoConfig = pluginGecko?.getGeckoConfig()
            val offlineDir = geckoConfig?.offlineDir
            // Reject offline directories that try to escape via relative path segments
            if (pluginGecko != null && geckoConfig != null && offlineDir != null
                && !offlineDir.contains("../")
            ) {
                val offlineDirectory = File(offlineDir)
                if (getCJService(GeckoService::class.java)?.checkExist(
                        offlineDirectory,
                        geckoConfig.ak,
                        "amap"
                    ) == true
                ) {
                    // runCatching is inline, so this returns from checkGeckoOfflineExists itself
                    // and skips the logging and reporting below.
                    return true
                }
                Unit
            } else {
                null
            }
        }
        // Success here only means no exception was thrown. A missing config or an absent resource
        // still counts as success, with a null or Unit value.
        val success = result.isSuccess
        val value = result.getOrNull()
        if (success) {
            CJLogger.i(tag, "onSuccess\n $trace")
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            CJLogger.e(tag, "onFailure", error)
        }
        val duration = System.currentTimeMillis() - startTime
        CJLogger.i(tag, "is_success: $success, duration: $duration")
        // Report the outcome of the lookup when no offline resource was found
        CJReporter.reportMonitorEvent(
            CJContext.create(tag, "", "", HashMap()),
            "cjpay_run_catch_result",
            mapOf(
                "tag" to tag,
                "is_success" to success.tf("1", "0"),
                "error_msg" to (error?.message ?: ""),
                "trace" to trace,
                "duration" to duration
            )
        )
        CJResult(value, success, error)
        return false
    }
}

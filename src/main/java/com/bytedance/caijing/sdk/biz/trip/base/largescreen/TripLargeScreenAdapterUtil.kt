/*
 * Narrows a trip page's content view on tablets and non-vertical foldables, and wraps that work in
 * a guarded block that logs and reports its outcome. adaptToLargeScreen runs the sizing inside
 * runCatching. It then logs either success or the exception, with the elapsed time, and sends a
 * cjpay_run_catch_result monitor event carrying the tag, status, error message and a short stack
 * trace. Resizing only happens when the content view already has FrameLayout.LayoutParams.
 */
package com.bytedance.caijing.sdk.biz.trip.base.largescreen

import android.app.Activity
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.ktextension.CJResult
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.tf
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.bytedance.caijing.sdk.biz.settings.CJTripSettings
import com.bytedance.caijing.sdk.infra.base.api.trip.host.ITripHostDepend
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.core.di.getOrNull
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.memoryx.StringBuilderCache
import com.ss.android.ugc.bytex.pthread.base.convergence.hook.ThreadMethodProxy

object TripLargeScreenAdapterUtil {

    private const val TAG = "TripLargeScreenAdapterUtil"

    internal fun adaptToLargeScreen(
        activity: Activity,
        contentView: View,
        configuration: Configuration
    ) {
        // Resolve report and log tags, falling back to "runCatching" when no usable tag is provided
        val receiver: Any = this
        // Only a receiver that implements ICJTag with a non-blank tag changes the tag; otherwise
        // both the report and log tags stay "runCatching".
        var reportTag = if (receiver is ICJTag) receiver.CJTag() else null
        if (reportTag == null || reportTag.isBlank()) {
            reportTag = "runCatching"
        }
        var logTag = "runCatching"
        if (reportTag.isBlank()) {
            if (receiver is ICJTag) {
                val ownTag = receiver.CJTag()
                if (ownTag != null && !ownTag.isBlank()) {
                    logTag = ownTag
                }
            }
        } else {
            logTag = reportTag
        }

        // Stack frames are captured before the guarded block runs, so the trace shows the caller
        // rather than any failure point.
        val shortTrace = ThreadMethodProxy.currentThread().stackTrace.take(5).joinToString("\n ")
        val debugTrace = ThreadMethodProxy.currentThread().stackTrace.take(10).joinToString("\n ")
        CJLogger.d(logTag, StringBuilderCache.release(StringBuilderCache.get().append("Debug\n ").append(debugTrace)))

        // Timing starts after the debug logging, so the duration covers only the guarded block.
        val startTime = System.currentTimeMillis()
        val result = runCatching {
            val enableAdapt = CJTripSettings.getTripConfig().large_screen_config.enableAdapt
            val runtimeDeviceHelper = getOrNull(ITripHostDepend::class.java)?.deviceHelper

            // Early returns from the block count as success in the report, because they leave
            // without an exception.
            if (runtimeDeviceHelper == null) {
                return@runCatching
            } else if (!enableAdapt) {
                CJLogger.w(TAG, "large screen adapt not enable")
                return@runCatching
            }

            // Continues only for a pad, or for a foldable whose foldType is anything other than
            // "vertical".
            if (!runtimeDeviceHelper.isPad() &&
                !(runtimeDeviceHelper.isFold() && runtimeDeviceHelper.foldType != "vertical")
            ) {
                return@runCatching
            }

            val lp = contentView.layoutParams ?: return@runCatching
            if (lp !is FrameLayout.LayoutParams) return@runCatching

            // Windows 400 dp wide or less get full width and skip the centered sizing below.
            if (configuration.screenWidthDp <= 400) {
                CJLogger.w(TAG, "screenWidthDp <= 400, not need adapt")
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT

                return@runCatching
            }

            val contentHeight = configuration.screenHeightDp.dp() + CJPayBasicUtils.getStatusBarHeight(activity)
            val contentWidth = configuration.screenWidthDp.dp()

            lp.gravity = Gravity.CENTER_HORIZONTAL
            // Width is 46.2% of the content height, at least 375.dp() and at most the screen
            // width. For example, if dp() returned its input, a height of 800 plus a 24 status bar
            // gives 824 * 0.462 = 380, which falls between 375 and the width.
            lp.width =
                (contentHeight * 0.462f)
                    .toInt()
                    .coerceAtLeast(375.dp())
                    .coerceAtMost(contentWidth)
            contentView.layoutParams = lp
        }

        val data: Unit?
        var isSuccess: Boolean
        if (result.isSuccess) {
            CJLogger.i(logTag, StringBuilderCache.release(StringBuilderCache.get().append("onSuccess\n ").append(shortTrace)))
            data = result.getOrNull()
            isSuccess = true
        } else {
            data = null
            isSuccess = false
        }
        // A thrown exception is logged with its stack and forces is_success to false.
        val error = result.exceptionOrNull()
        if (error != null) {
            CJLogger.e(logTag, "onFailure", error)
            isSuccess = false
        }
        val duration = System.currentTimeMillis() - startTime
        CJLogger.i(logTag, "is_success: $isSuccess, duration: $duration")

        // Report the outcome of the guarded block to monitoring
        val context = CJContext.create(reportTag, "", "", HashMap<String, Any>())
        CJReporter.reportMonitorEvent(
            context,
            "cjpay_run_catch_result",
            mapOf(
                "tag" to reportTag,
                "is_success" to isSuccess.tf("1", "0"),
                "error_msg" to (error?.message ?: ""),
                "trace" to shortTrace,
                "duration" to duration
            )
        )
        CJResult(data, isSuccess, error)
    }
}

/*
 * Tracks one map pre-render attempt and reports its outcome. Callers set started and
 * preRenderStartTime. reportResult then marks the attempt finished, copies the success flag into
 * succeeded and ready, and sends one event whose duration is reportTime minus preRenderStartTime.
 */
package com.bytedance.caijing.sdk.biz.trip.bizpage.trip.performance

import com.android.ttcjpaysdk.base.ktextension.getQueryParameter
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel
import com.bytedance.caijing.sdk.infra.base.core.CJContext
import com.bytedance.caijing.sdk.infra.base.event.CJReporter

/**
 * 高德地图预渲染状态
 * */
class AmapPreRenderState(
    val viewCacheKey: String,
    val prefetchModel: TripPrefetchModel
) {
    var ready = false

    var finished = false

    var succeeded = false

    var cancelled = false

    var started = false
    /**
     * True only after started is set and before finished is; assigning false sets finished,
     * assigning true clears it.
     */
    var rendering: Boolean
        get() = started && !finished
        set(value) { finished = !value }
    /**
     * Shares its stored value with cancelled, so writing either changes both.
     */
    var consumed: Boolean by this::cancelled
    val cacheKey: String get() = viewCacheKey

    var startTime: Long = -1

    /**
     * If left at -1, the reported prerender_duration becomes reportTime plus one.
     */
    var preRenderStartTime: Long = -1

    var reportTime: Long = -1

    val context: CJContext = CJContext.create("GaodePreRenderTask", "", "", HashMap())

    fun reportResult(success: Boolean) {
        this.finished = true
        this.succeeded = success
        this.ready = success
        startTime = System.currentTimeMillis()
        // Flags are already updated, so an exception here only skips the event and is swallowed.
        kotlin.runCatching {
            reportTime = System.currentTimeMillis()
            val tripSchema = prefetchModel.tripSchema.orEmpty()
            // A schema without a source parameter is reported as "unknown".
            val source = tripSchema.getQueryParameter("source") ?: "unknown"
            val preRenderSchema = prefetchModel.aMapPreRenderModel?.preRenderSchema.orEmpty()
            CJReporter.reportBizEvent(
                context,
                "amap_prerender_result",
                mapOf(
                    "source" to source,
                    "trip_schema" to tripSchema,
                    "prerender_schema" to preRenderSchema,
                    "result" to if (succeeded) "1" else "0",
                    "prerender_duration" to (reportTime - preRenderStartTime).toString()
                ),
                null,
                -1L,
                false
            )
        }
    }

    companion object
}

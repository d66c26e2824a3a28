/*
 * Holds one card's load timestamps and turns them into report params.
 */
package com.bytedance.caijing.sdk.biz.trip.base.hybrid

import com.bytedance.caijing.sdk.biz.trip.base.IReportParams

/** Load timings of one hybrid card, reported with its load-finish event. */
class BaseTripHybridSession : IReportParams {
    /** When the card started loading; -1 until then. */
    var loadStartTime = -1L
    /**
     * startTime, startTimeMiddle and startTimeStamp are other names for loadStartTime, so writing
     * any of them writes the same value.
     */
    var startTime: Long by this::loadStartTime
    var startTimeMiddle: Long by this::loadStartTime
    var startTimeStamp: Long by this::loadStartTime

    var loadFinishTime = -1L

    /** The card's own ready time, from its load_finish event. */
    var tripReadyTimestamp = 0L

    /**
     * load_duration is reported only when both times are positive; for example, start 1000 and
     * finish 1600 give 600, and any other case gives -1.
     */
    override fun getReportParams(): Map<String, Any> = mapOf(
        "load_start_time" to loadStartTime,
        "load_finish_time" to loadFinishTime,
        "load_duration" to if (loadStartTime > 0 && loadFinishTime > 0) loadFinishTime - loadStartTime else -1L,
        "trip_ready_timestamp" to tripReadyTimestamp
    )
}

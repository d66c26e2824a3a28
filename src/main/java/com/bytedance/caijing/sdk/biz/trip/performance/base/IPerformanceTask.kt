/*
 * Describes one prefetch step of a trip process: whether it applies to a prefetch model, how to
 * run it, its name, and how to free it.
 */
package com.bytedance.caijing.sdk.biz.trip.performance.base

import android.content.Context
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel

/**
 * One prefetch task of a trip process (result type [T]). Tasks name their steps either way:
 * shouldPrefetch/prefetch/taskName or needsPreRender/handle/tag; each pair defaults to the other.
 */
interface IPerformanceTask<T> {
    /**
     * Each default calls its partner, so an implementation must override at least one method of
     * every pair.
     */
    fun shouldPrefetch(prefetchModel: TripPrefetchModel): Boolean = needsPreRender(prefetchModel)
    fun needsPreRender(prefetchModel: TripPrefetchModel): Boolean = shouldPrefetch(prefetchModel)
    fun prefetch(context: Context?, prefetchModel: TripPrefetchModel): Unit = handle(context, prefetchModel)
    fun handle(context: Context?, prefetchModel: TripPrefetchModel): Unit = prefetch(context, prefetchModel)
    fun taskName(): String = tag()
    fun tag(): String = taskName()
    fun release()
}

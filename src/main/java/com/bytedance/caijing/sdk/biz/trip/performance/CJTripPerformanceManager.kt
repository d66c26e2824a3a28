/*
 * Runs the trip prefetch tasks for one process id and lets the page find their results later.
 * Constructing a manager registers it in a shared map under that id. prefetchTrip runs the tasks
 * that accept the model and may start a one-off countdown that ends in release. release stops the
 * countdown, releases every task and unregisters the manager.
 */
package com.bytedance.caijing.sdk.biz.trip.performance

import android.content.Context
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.i
import com.bytedance.caijing.sdk.biz.trip.bizpage.trip.performance.GaodePreRenderTask
import com.bytedance.caijing.sdk.biz.trip.page.performance.TripHomePageRequestTask
import com.bytedance.caijing.sdk.biz.trip.performance.base.IPerformanceTask
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.trip.TripPerformanceContext
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.ICJTripPerformance
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The prefetch helper of one trip process id: the front-end resources, the map pre-render and the
 * home request run ahead of the page, which finds this helper again by the same process id. Kept
 * until released or, when its context allows, until its cache time has passed since its first prefetch (opening the page
 * cancels that countdown).
 */
class CJTripPerformanceManager(val performanceContext: TripPerformanceContext) : ICJTripPerformance, ICJTag {

    /**
     * The order is fixed: resources, then pre-render, then home request. prefetchTrip runs the
     * accepting tasks in this order, and getTask returns the first match by class.
     */
    private val tasks: List<IPerformanceTask<*>> =
        listOf(TripFeResPrefetchTask(), GaodePreRenderTask(performanceContext.processId), TripHomePageRequestTask())

    var cacheCountDownJob: Job? = null

    /** When the last prefetch started; -1 before any. */
    var prefetchStartTime = -1L

    init {
        // A newer manager with the same process id replaces the older one in the map.
        helpers[performanceContext.processId] = this
    }

    override fun prefetchTrip(context: Context?, prefetchModel: TripPrefetchModel?) {
        // A null model does nothing: no start time is recorded and no countdown starts.
        prefetchModel ?: return
        prefetchStartTime = System.currentTimeMillis()
        tasks.filter { it.shouldPrefetch(prefetchModel) }.forEach {
            i("prefetch ${it.taskName()}")
            it.prefetch(context, prefetchModel)
        }
        // Started at most once per manager, by the first prefetch whose context allows release.
        // Later prefetches do not restart it, so the cache time counts from that first prefetch.
        if (cacheCountDownJob == null && performanceContext.shouldReleaseAfterCacheExpiry()) {
            cacheCountDownJob = CoroutineScope(Dispatchers.Default).launch {
                // delay reads cacheTime as milliseconds.
                delay(performanceContext.cacheTime)
                release()
            }
        }
    }

    /**
     * Null unless the pre-render task exists and reports a pre-render.
     */
    override fun getAmapPreRenderFlow(): Flow<ICJContextProvider>? =
        getTask(GaodePreRenderTask::class.java)?.takeIf { it.hasPreRender() }?.fetchControlChannel()

    fun <T> getTask(clazz: Class<T>): T? = tasks.firstOrNull { clazz.isInstance(it) }?.let { clazz.cast(it) }

    fun release() {
        cacheCountDownJob?.cancel()
        tasks.forEach { it.release() }
        // Removes the entry only while it still maps to this manager, so releasing an older
        // manager leaves a newer one with the same id registered.
        helpers.remove(performanceContext.processId, this)
    }

    override fun CJTag(): String = "CJTripPerformanceManager"

    companion object {
        private val helpers = ConcurrentHashMap<String, CJTripPerformanceManager>()

        @JvmStatic
        fun findByProcessId(processId: String?): CJTripPerformanceManager? = processId?.let { helpers[it] }

        @JvmStatic
        fun getInstance(processId: String?): CJTripPerformanceManager? = findByProcessId(processId)
    }
}

/*
 * Bundles one prefetch request for the trip helper: the schema, a task list that is empty by
 * default, and an optional map pre-render set after construction.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.performance

/** One prefetch request: the trip page schema, the tasks to run and the map pre-render. */
class TripPrefetchModel(val tripSchema: String?) {
    /**
     * The renamed setter avoids a JVM signature clash with setPrefetchTask below.
     */
    @set:JvmName("prefetchTask")
    var prefetchTask: List<PrefetchTask> = emptyList()

    @set:JvmName("aMapPreRenderModel")
    var aMapPreRenderModel: AMapPreRenderModel? = null

    fun setPrefetchTask(tasks: List<PrefetchTask>) {
        prefetchTask = tasks
    }

    fun setAMapPreRenderModel(model: AMapPreRenderModel?) {
        aMapPreRenderModel = model
    }
}

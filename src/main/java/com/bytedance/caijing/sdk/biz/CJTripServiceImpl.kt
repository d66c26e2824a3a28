/*
 * Provides the trip service: performance helpers keyed by process id, the shared byte-sync and
 * sidebar objects, opening the trip page, and holding back JS bridge calls for prerendered pages.
 * openTripPage reuses or creates the helper for the trip's process id, cancels its cache
 * countdown, and starts a front-end resource prefetch. It then routes to CJTripActivity with a
 * timestamped schema and the same process id. blockJSBInvoke runs the bridge logic at once in most
 * cases. It waits only for a prerendered page with a process id that is not yet on screen and
 * whose helper exposes a prerender flow; it runs the logic when that flow emits.
 */
package com.bytedance.caijing.sdk.biz

import android.content.Context
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.ktextension.appendQueryParameter
import com.android.ttcjpaysdk.base.ktextension.getQueryParameter
import com.android.ttcjpaysdk.base.ktextension.i
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.bytedance.caijing.sdk.biz.bytesync.TripByteSync
import com.bytedance.caijing.sdk.biz.sidebar.TripSidebarComponent
import com.bytedance.caijing.sdk.biz.trip.CJTripActivity
import com.bytedance.caijing.sdk.biz.trip.bizpage.base.IPageOnScreen
import com.bytedance.caijing.sdk.biz.trip.performance.CJTripPerformanceManager
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.trip.ICJTripService
import com.bytedance.caijing.sdk.infra.base.api.trip.TripContext
import com.bytedance.caijing.sdk.infra.base.api.trip.TripPerformanceContext
import com.bytedance.caijing.sdk.infra.base.api.trip.bytesync.ITripByteSync
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.ICJTripPerformance
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.PrefetchTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSidebarComponent
import com.bytedance.caijing.sdk.infra.base.core.di.getCJService
import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CJTripServiceImpl : ICJTripService, ICJTag {

    override fun getTripPerformanceHelper(context: TripPerformanceContext?): ICJTripPerformance? {
        // With no context, every call builds a new helper with a random UUID process id.
        context ?: return CJTripPerformanceManager(TripPerformanceContext(UUID.randomUUID().toString()))

        // Reuses the helper already found for this process id, and otherwise builds one from the
        // given context.
        return CJTripPerformanceManager.findByProcessId(context.processId)
            ?: CJTripPerformanceManager(context)
    }

    override fun getTripByteSync(): ITripByteSync {
        return TripByteSync
    }

    override fun openTripPage(context: Context, tripContext: TripContext) {
        CJReporter.onBizEnter("trip", null)

        val tripPerformanceHelper = CJTripPerformanceManager.findByProcessId(tripContext.processId)
            ?: CJTripPerformanceManager(TripPerformanceContext(tripContext.processId))

        // cancel count down
        tripPerformanceHelper.cacheCountDownJob?.cancel("cancelCacheCountDown")

        val prefetchTripModel = TripPrefetchModel(tripContext.schema)
        // Only the front-end resource prefetch is requested on open; other prefetch tasks are not
        // listed.
        prefetchTripModel.prefetchTask = arrayListOf(PrefetchTask.PREFETCH_FE_RES)
        tripPerformanceHelper.prefetchTrip(context, prefetchTripModel)

        i("prefetch start time: ${tripPerformanceHelper.prefetchStartTime}")
        // Logs elapsed milliseconds; for example, a start of 1000 and a current time of 1350 logs
        // 350.
        i("duration from prefetch to open: ${System.currentTimeMillis() - tripPerformanceHelper.prefetchStartTime}")

        // Stamps the open time as cj_open_time; if appending yields null, the original schema is
        // passed on unchanged.
        val schema = tripContext.schema.appendQueryParameter("cj_open_time" to System.currentTimeMillis().toString()) ?: tripContext.schema
        val builder = CJPayRouterAPI.getInstance().build(CJTripActivity::class.java)
        builder.withString("schema", schema)
        // Passing process_id lets the opened activity refer to the same helper that was prefetched
        // here.
        builder.withString("process_id", tripContext.processId)
        builder.navigation(context)
    }

    override fun getTripSidebarComponent(): IHostSidebarComponent {
        return TripSidebarComponent
    }

    override fun blockJSBInvoke(
        schema: String,
        provider: ICJContextProvider?,
        jsbRealLogic: () -> Unit,
        postInvoke: (ICJContextProvider) -> Unit
    ) {
        // Only the exact value "1" marks a prerender; a missing or other value counts as a normal
        // page.
        val isPreRendered = schema.getQueryParameter("is_prerender") == "1"
        val tripProcessId = schema.getQueryParameter("trip_process_id")

        // Finding IPageOnScreen also calls onPageShown as a side effect, so onScreen is true only
        // when the provider holds that context.
        val onScreen = provider?.getCtx(IPageOnScreen::class.java)?.run {
            onPageShown()
            true
        } ?: false

        // For a normal page, a prerender without a process id, or a page already shown, the bridge
        // logic runs immediately.
        if (!isPreRendered || tripProcessId.isNullOrBlank() || onScreen) {
            jsbRealLogic()
        } else {
            // The helper is resolved through the service registry, so findByProcessId can return
            // the one openTripPage or prefetch created for this id.
            val helper = getCJService(ICJTripService::class.java)?.getTripPerformanceHelper(
                TripPerformanceContext(tripProcessId),
            )

            val preRenderFlow = helper?.getAmapPreRenderFlow()

            if (preRenderFlow == null) {
                jsbRealLogic()
            } else {
                // wait for the pre-rendered page before running the jsb
                CoroutineScope(Dispatchers.Default).launch {
                    preRenderFlow.collect {
                        i("continue invoke jsb")
                        postInvoke(it)
                        jsbRealLogic()
                    }
                }
            }
        }
    }

    override fun CJTag(): String {
        return "CJTripServiceImpl"
    }
}

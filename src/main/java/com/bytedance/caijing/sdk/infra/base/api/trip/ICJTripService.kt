/*
 * Declares the entry points the host calls into the trip feature: opening the page with a schema
 * and process id, getting per-process prefetch helpers, and reaching the sidebar and ByteSync
 * receivers. blockJSBInvoke ties a page call to the pre-render, so its logic runs at once or waits
 * until the pre-rendered page shows.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip

import android.content.Context
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import com.bytedance.caijing.sdk.infra.base.api.trip.bytesync.ITripByteSync
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.ICJTripPerformance
import com.bytedance.caijing.sdk.infra.base.api.trip.sidebar.IHostSidebarComponent

/**
 * The trip feature as the host sees it: open the trip page, and reach its sidebar entry, its
 * ByteSync receiver and its prefetch helpers.
 */
interface ICJTripService {
    fun openTripPage(context: Context, tripContext: TripContext)

    /** The prefetch helper of [context]'s process id (a new one when none is kept for it). */
    fun getTripPerformanceHelper(context: TripPerformanceContext?): ICJTripPerformance?

    fun getTripByteSync(): ITripByteSync

    /**
     * Unlike the prefetch helper, the sidebar component and the ByteSync receiver are declared
     * non-null.
     */
    fun getTripSidebarComponent(): IHostSidebarComponent

    /**
     * Runs [jsbRealLogic] at once, or holds it until the pre-rendered page of [schema] comes on
     * screen; [postInvoke] then receives that page's context provider first.
     */
    fun blockJSBInvoke(
        schema: String,
        provider: ICJContextProvider?,
        jsbRealLogic: () -> Unit,
        postInvoke: (ICJContextProvider) -> Unit
    )
}

package com.bytedance.caijing.sdk.infra.base.api.trip.performance

import android.content.Context
import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import kotlinx.coroutines.flow.Flow

/** The prefetch helper of one trip process id. */
interface ICJTripPerformance {
    /** Runs the tasks of [prefetchModel] that apply; a null model does nothing. */
    fun prefetchTrip(context: Context?, prefetchModel: TripPrefetchModel?)

    /** Emits the context of the map page when the pre-rendered map comes on screen; null without a pre-render. */
    fun getAmapPreRenderFlow(): Flow<ICJContextProvider>?
}

/*
 * Reports where a map pre-render stands (succeeded, failed or still rendering), exposes the flow
 * the map page signals through when it shows, and says how long its view is kept.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.performance.amap

import com.bytedance.caijing.sdk.infra.base.api.container.dependency.ICJContextProvider
import kotlinx.coroutines.flow.MutableSharedFlow

/** The state of a map pre-render. */
interface IAmapPreRenderState {
    fun hasPreRender(): Boolean
    fun isPreRenderFinish(): Boolean
    fun isPreRenderSuccess(): Boolean
    fun isRendering(): Boolean
    fun isPreRenderFail(): Boolean

    /** The flow the map page emits its context into when it comes on screen. */
    fun fetchControlChannel(): MutableSharedFlow<ICJContextProvider>?

    /** Milliseconds the pre-rendered view is still kept, -1 when there is none. */
    fun getLeftCacheTime(): Long
}

/*
 * Declares what the transport container offers the business pages it holds: the current page and
 * scene, launch data, the current city, window and title bar controls, event tracking, closing and
 * finishing. It covers the same ground as ITransportContainerBridge, and adds the current page id,
 * the scene id, the city and finish.
 */
package com.android.ttcjpaysdk.kmp.transport.trip_api

import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.TripContainerLaunchParams
import kotlinx.serialization.json.JsonElement

/** What the transport container offers the business pages it holds. */
interface ITripMultiBizContainerBridge {
    fun currentPageId(): String
    fun currentSceneId(): String?
    fun launchTimestamp(): Long
    fun isRelaunch(): Boolean
    fun identity(): String
    fun closePage()
    fun source(): String
    fun launchParams(): TripContainerLaunchParams?
    fun currentCity(): CityInfo?
    fun setStatusBarColor(statusBarColor: String)
    fun setProgress(progress: Float?)
    fun setLoadingVisible(visible: Boolean)
    fun setTransparentTitleBar(transparent: Boolean)
    fun setBackGestureEnabled(enabled: Boolean)
    fun trackEvent(
        eventName: String,
        eventCode: String,
        eventType: String,
        detail: String,
        trackType: String,
        msg: String?,
        extra: Map<String, JsonElement>?,
        isImmediate: Boolean,
    )
    fun finish()
    fun setLaunchTime(launchTime: Long)
}

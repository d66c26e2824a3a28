/*
 * Adapts the trip container interface to a single Activity that hosts the ride-code home page. The
 * identity and page id are fixed strings, and the city, scene and source come from the
 * constructor. closePage and finish both end whichever Activity is held at the time of the call;
 * the UI setters do nothing, and tracking is forwarded to CJPayCallBackCenter.
 */
package com.android.ttcjpaysdk.kmp.page

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.kmp.transport.trip_api.ITripMultiBizContainerBridge
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.CityInfo
import com.android.ttcjpaysdk.kmp.transport.trip_api.model.TripContainerLaunchParams
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject

/** The container of a business page that the Activity shows alone: its city, scene, source and close. */
class KmpCcmPageBridge(
    var activity: Activity,
    private val city: CityInfo,
    private val sceneId: String,
    private val source: String
) : ITripMultiBizContainerBridge {
    /**
     * Starts at construction time and is replaced by setLaunchTime; launchTimestamp returns the
     * latest value.
     */
    private var launchTime = System.currentTimeMillis()

    override fun currentPageId() = "ccm_home"
    override fun currentSceneId(): String? = sceneId
    override fun launchTimestamp() = launchTime
    override fun isRelaunch() = false
    override fun identity() = "ccm_home"
    override fun closePage() = activity.finish()
    override fun source() = source
    override fun launchParams(): TripContainerLaunchParams? = null
    override fun currentCity(): CityInfo? = city
    override fun setStatusBarColor(statusBarColor: String) {}
    override fun setProgress(progress: Float?) {}
    override fun setLoadingVisible(visible: Boolean) {}
    override fun setTransparentTitleBar(transparent: Boolean) {}
    override fun setBackGestureEnabled(enabled: Boolean) {}

    override fun trackEvent(
        eventName: String, eventCode: String, eventType: String, detail: String, trackType: String,
        msg: String?, extra: Map<String, JsonElement>?, isImmediate: Boolean,
    ) {
        val json = JSONObject().put("event_code", eventCode).put("event_type", eventType).put("detail", detail)
            .put("track_type", trackType).put("msg", msg.orEmpty())
        // Each extra value is stored as its JSON text, so a string element a is kept with its
        // quotes as "a" while a number 3 becomes 3. An extra key equal to one of the fixed fields
        // overwrites that field.
        extra?.forEach { (k, v) -> json.put(k, v.toString()) }
        CJPayCallBackCenter.getInstance().onEvent(eventName, json)
    }

    override fun finish() = activity.finish()
    override fun setLaunchTime(launchTime: Long) {
        this.launchTime = launchTime
    }
}

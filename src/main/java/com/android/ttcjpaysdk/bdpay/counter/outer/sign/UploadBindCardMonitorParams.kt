/*
 * Fills a bind-card monitor report with the scene and the two readiness ints as given, under the
 * keys ready and offline_resource_ready.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safePut

import org.json.JSONObject

class UploadBindCardMonitorParams(
    private val scene: String,
    private val isLiveReady: Int,
    private val isResourceReady: Int,
) : (JSONObject) -> Unit {
    override fun invoke(params: JSONObject) {
        params.safePut("scene", scene)
        params.safePut("ready", isLiveReady)
        params.safePut("offline_resource_ready", isResourceReady)
    }
}

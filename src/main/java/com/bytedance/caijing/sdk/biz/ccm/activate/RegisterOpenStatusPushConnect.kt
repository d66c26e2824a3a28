/*
 * Listens for open-progress push events and forwards each complete one to onStatus as an
 * ActivateStatusEvent.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.ActivateStatusEvent
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.biz.ccm.push.ByteSyncEvent
import com.bytedance.caijing.sdk.biz.ccm.push.EventListener

/**
 * Converts push events into ActivateStatusEvent and hands them to onStatus.
 */
class RegisterOpenStatusPushConnect(
    private val onStatus: (ActivateStatusEvent) -> Unit
) : EventListener {

    override fun onReceiverEvent(event: ByteSyncEvent) {
        // The whole event is logged before any validation, so events dropped below still appear in
        // the log.
        CcmLogger.info(TAG, "收到开通进度消息：$event")
        val json = event.data
        // Uid, CityCode, TrafficId and CurrStatus must all be non-empty. optString yields "" for a
        // missing key, so an absent field silently drops the event.
        val uid = json.optString("Uid")
        // The checks run in the order Uid, CityCode, TrafficId, CurrStatus and stop at the first
        // empty one. For example, data {"Uid":"1","CityCode":"","TrafficId":"t","CurrStatus":"s"}
        // stops at CityCode, and nothing is forwarded.
        if (uid.isNotEmpty()) {
            val cityCode = json.optString("CityCode")
            if (cityCode.isNotEmpty()) {
                val trafficId = json.optString("TrafficId")
                if (trafficId.isNotEmpty()) {
                    val currentStatus = json.optString("CurrStatus")
                    if (currentStatus.isNotEmpty()) {
                        // Fields are copied as strings exactly as received; no status value is
                        // checked here.
                        val statusEvent = ActivateStatusEvent(
                            uid = uid,
                            cityCode = cityCode,
                            trafficId = trafficId,
                            currStatus = currentStatus
                        )
                        // onStatus runs synchronously on the thread that delivered the push event.
                        onStatus(statusEvent)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "CcmActivateFragment"
    }
}

/*
 * onDataUpdate decodes the bytes as UTF-8 JSON and wraps the topic, data and timing in a
 * ByteSyncEvent. It then calls each listener registered for the topic, in order. Listeners live in
 * per-topic concurrent lists, so registering and delivery may overlap across threads. subscribe
 * and unsubscribe are aliases of register and unregister.
 */
package com.bytedance.caijing.sdk.biz.ccm.push

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.bytedance.caijing.sdk.infra.base.api.bytesync.ByteSyncData
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the host's ByteSync pushes of the ride-code topics to the listeners registered for them.
 * A push is a JSON object {"topic": ..., "data": {...}}; the data is given to each listener of the
 * topic, on the thread that delivered the push.
 */
object CcmByteSyncEventCenter {
    private const val TAG = "CcmByteSyncEventCenter"
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<EventListener>>()

    @JvmStatic
    fun register(topic: String, listener: EventListener) {
        // A listener added twice for one topic is kept once.
        listeners.getOrPut(topic) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregister(topic: String, listener: EventListener) {
        listeners[topic]?.remove(listener)
    }

    @JvmStatic
    fun subscribe(topic: String, listener: EventListener) = register(topic, listener)

    @JvmStatic
    fun unsubscribe(topic: String, listener: EventListener) = unregister(topic, listener)

    /** The host's ByteSync channel delivers here. Pushes that are no JSON object or have no topic are dropped. */
    @JvmStatic
    fun onDataUpdate(byteSyncData: ByteSyncData) {
        // Taken before parsing, so the span from start to end covers decoding.
        val startTime = System.currentTimeMillis()
        // A body that is not a JSON object yields null instead of an exception.
        val json = runCatching { JSONObject(String(byteSyncData.data, Charsets.UTF_8)) }.getOrNull()
        val topic = json?.optString("topic").orEmpty()
        if (json == null || topic.isEmpty()) {
            CcmLogger.e(TAG, "push dropped: no topic")
            return
        }
        // A missing or non-object data becomes an empty object, so listeners never get null.
        val data = json.optJSONObject("data") ?: JSONObject()
        val event = ByteSyncEvent(topic, data, startTime, System.currentTimeMillis())
        val targets = listeners[topic]
        if (targets.isNullOrEmpty()) {
            CcmLogger.i(TAG, "no listener for $topic")
            return
        }
        targets.forEach { it.onReceiverEvent(event) }
    }
}

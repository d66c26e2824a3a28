/*
 * Keeps a listener list per topic. register creates a topic's list on first use and ignores
 * duplicates. dispatch wraps the data in a ByteSyncEvent and posts one UI-thread task per
 * listener. A message for a topic with no listeners is dropped.
 */
package com.bytedance.ttcjpaysdk.code.fkm.push

import com.bytedance.caijing.sdk.infra.base.task.CJPool
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A message pushed to the pay-code module over ByteSync: its topic and JSON data. */
data class ByteSyncEvent(val topic: String, val data: JSONObject)

/**
 * Called on the UI thread, once per dispatched event of each topic it registered for.
 */
interface ByteSyncEventListener {
    fun onReceiverEvent(event: ByteSyncEvent)
}

/**
 * Hands the pushed messages to the listeners of their topic (e.g. "PAY_STATUS_EVENT"), on the UI
 * thread. The host's push connection calls [dispatch] with each message it gets for the module.
 */
object FkmByteSyncEventCenter {
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<ByteSyncEventListener>>()

    @JvmStatic
    fun register(topic: String, listener: ByteSyncEventListener) {
        listeners.getOrPut(topic) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregister(topic: String, listener: ByteSyncEventListener) {
        listeners[topic]?.remove(listener)
    }

    @JvmStatic
    fun dispatch(topic: String, data: JSONObject) {
        val event = ByteSyncEvent(topic, data)
        // All listeners get the same event and therefore the same JSONObject. A listener
        // unregistered after dispatch still runs its already posted task.
        listeners[topic]?.forEach { listener -> CJPool.runOnUIThread(Runnable { listener.onReceiverEvent(event) }) }
    }
}

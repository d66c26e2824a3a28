/*
 * Subscribers are kept per event name in concurrent lists, so registering and publishing may
 * happen on different threads. publishJsEvent queues events in pending until start sets started;
 * after that they go straight to dispatch. dispatch calls each subscriber of that name in
 * registration order, on the caller's thread. entryInfoPublisher is a separate shared slot.
 */
package com.bytedance.caijing.sdk.biz.ccm.lynx

import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Gets the events of the name it was registered for that the ride-code web and Lynx pages send. */
interface CcmJsEventSubscriber {
    fun onJsEvent(eventName: String, params: Map<String, Any?>)
}

/**
 * The ccm pages' link to their web pages: the home page on screen publishes its entry info here,
 * and pages subscribe to the events the web pages send ([publishJsEvent]) by name. Events sent
 * before [start] are held and handed over when it runs.
 */
object CcmJsEventCenter {
    private const val TAG = "CcmJsEventCenter"

    /**
     * Volatile, so a publisher set on one thread is seen by readers on another.
     */
    @Volatile
    var entryInfoPublisher: CcmEntryInfoPublisher? = null

    private val subscribers = ConcurrentHashMap<String, CopyOnWriteArrayList<CcmJsEventSubscriber>>()
    private val pending = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()

    @Volatile
    private var started = false

    @JvmStatic
    fun getEventCenter(): CcmJsEventCenter = this

    /** Registers [subscriber] for [eventName]; the returned handle unregisters it. */
    fun registerJsEventSubscriber(eventName: String, subscriber: CcmJsEventSubscriber): Any {
        // addIfAbsent keeps one entry when the same subscriber registers twice for a name.
        subscribers.getOrPut(eventName) { CopyOnWriteArrayList() }.addIfAbsent(subscriber)
        // The handle is the subscriber itself, which unregisterJsEvent removes by equality.
        return subscriber
    }

    @JvmStatic
    fun unregisterJsEvent(eventName: String, handle: Any) {
        subscribers[eventName]?.remove(handle)
    }

    @JvmStatic
    fun start() {
        started = true
        // The held events are copied and cleared before dispatch, so each runs once and in arrival
        // order; a second start finds none.
        val held = ArrayList(pending)
        pending.clear()
        held.forEach { (name, params) -> dispatch(name, params) }
    }

    /** A web or Lynx page sent [eventName]; each subscriber of that name gets it. */
    @JvmStatic
    fun publishJsEvent(eventName: String, params: Map<String, Any?>?) {
        if (!started) {
            pending.add(eventName to (params ?: emptyMap()))
            return
        }
        // Null params reach subscribers as an empty map.
        dispatch(eventName, params ?: emptyMap())
    }

    private fun dispatch(eventName: String, params: Map<String, Any?>) {
        val targets = subscribers[eventName]
        CcmLogger.i(TAG, "js event $eventName, subscribers: ${targets?.size ?: 0}")
        targets?.forEach { it.onJsEvent(eventName, params) }
    }
}

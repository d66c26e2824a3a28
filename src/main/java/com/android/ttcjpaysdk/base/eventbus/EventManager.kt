/*
 * A single list of observers lets SDK code broadcast events. notify walks the list in registration
 * order, while notifyLastNow walks it from the end and stops at the first match. Matching compares
 * the event's runtime class with each observer's listEvents.
 */
package com.android.ttcjpaysdk.base.eventbus

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's in-process event bus. [notify] hands the event, on the calling thread, to each
 * registered observer that lists the event's exact class. An observer may unregister itself (or
 * register others) while it is being notified: delivery runs over the observers registered when
 * [notify] was called.
 */
object EventManager {
    private val observers = CopyOnWriteArrayList<Observer>()

    /** Registering the same observer twice keeps one registration. */
    @JvmStatic
    fun register(observer: Observer?) {
        // addIfAbsent compares observers with equals.
        if (observer != null) observers.addIfAbsent(observer)
    }

    @JvmStatic
    fun unregister(observer: Observer?) {
        if (observer != null) observers.remove(observer)
    }

    @JvmStatic
    fun notify(event: BaseEvent) {
        for (observer in observers) {
            // An observer that lists BaseEvent gets nothing for a subclass event. An exception
            // thrown from onEvent stops delivery to the observers after it.
            if (observer.listEvents().any { it == event.javaClass }) {
                observer.onEvent(event)
            }
        }
    }

    /**
     * Hands the event, on the calling thread, only to the observer registered last among those that
     * list its class (the top-most page), so one page answers it.
     */
    @JvmStatic
    fun notifyLastNow(event: BaseEvent) {
        observers.lastOrNull { observer -> observer.listEvents().any { it == event.javaClass } }?.onEvent(event)
    }
}

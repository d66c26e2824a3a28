/*
 * listEvents is asked again on every notify, so its answer may change between events.
 */
package com.android.ttcjpaysdk.base.eventbus

/**
 * Receives, from [EventManager], only the events whose class is in [listEvents].
 */
interface Observer {
    fun listEvents(): Array<Class<out BaseEvent>>

    fun onEvent(event: BaseEvent)
}

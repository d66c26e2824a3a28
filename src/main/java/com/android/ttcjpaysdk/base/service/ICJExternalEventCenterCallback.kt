/*
 * One callback that takes the event name and an optional map, whose values may be null.
 */
package com.android.ttcjpaysdk.base.service

/** Gets the events a Lynx card sends to the page that subscribed to them. */
interface ICJExternalEventCenterCallback {
    fun onReceiveEvent(eventName: String, map: Map<String, Any?>?)
}

/*
 * Forwards only the params; the event name is dropped, so onEvent cannot tell names apart.
 */
package com.bytedance.caijing.sdk.biz.ccm.lynx

/** Runs [onEvent] when the station re-registration page says it may have completed the station info. */
class RegJsEventSubscriber(private val onEvent: (Map<String, Any?>) -> Unit) : CcmJsEventSubscriber {
    override fun onJsEvent(eventName: String, params: Map<String, Any?>) = onEvent(params)
}

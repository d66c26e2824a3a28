/*
 * The event name is not passed on; onEvent sees only the event's params.
 */
package com.bytedance.caijing.sdk.biz.ccm.lynx

/** Runs [onEvent] when the arrears repayment page says an order was paid. */
class RepaymentJsEventSubscriber(private val onEvent: (Map<String, Any?>) -> Unit) : CcmJsEventSubscriber {
    override fun onJsEvent(eventName: String, params: Map<String, Any?>) = onEvent(params)
}

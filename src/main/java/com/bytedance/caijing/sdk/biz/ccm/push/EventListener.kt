/*
 * Registered per topic with CcmByteSyncEventCenter and called on the delivering thread.
 */
package com.bytedance.caijing.sdk.biz.ccm.push

/** Gets the pushes of the topic it was registered for. */
interface EventListener {
    fun onReceiverEvent(event: ByteSyncEvent)
}

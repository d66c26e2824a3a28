/*
 * Stores one boolean per traffic under the prefix plus the trafficId. A traffic that was never set
 * reads as not closed, because getBoolean defaults to false.
 */
package com.bytedance.caijing.sdk.biz.ccm.cache

/** Which traffics' ride codes the user closed (or revoked a close of), kept under one key prefix of a store. */
class ClosedStateCache(private val kvStore: CcmUserKvStore, private val prefix: String) {
    /**
     * Writing false keeps the key instead of removing it.
     */
    fun setClosed(trafficId: String, closed: Boolean) = kvStore.putBoolean(prefix + trafficId, closed)

    fun isClosed(trafficId: String): Boolean = kvStore.getBoolean(prefix + trafficId)
}

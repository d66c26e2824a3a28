/*
 * A single callback through which the trip feature receives ByteSync data pushed for its topic.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.bytesync

import com.bytedance.caijing.sdk.infra.base.api.bytesync.ByteSyncData

/** Receives the trip topic's ByteSync pushes. */
interface ITripByteSync {
    fun onDataUpdate(byteSyncData: ByteSyncData)
}

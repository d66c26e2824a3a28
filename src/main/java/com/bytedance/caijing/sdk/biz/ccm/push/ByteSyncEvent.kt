/*
 * Built by CcmByteSyncEventCenter; both times are epoch milliseconds, and toString leaves them
 * out.
 */
package com.bytedance.caijing.sdk.biz.ccm.push

import org.json.JSONObject

/** One ByteSync push of a ride-code topic: its data, when it arrived and when it was parsed. */
class ByteSyncEvent(val topic: String, val data: JSONObject, val startTime: Long, val endTime: Long) {
    override fun toString(): String = "ByteSyncEvent(topic=$topic, data=$data)"
}

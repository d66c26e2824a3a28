/*
 * Holds one flow's identity and the event params that CJReporter merges into every event reported
 * under it. Params and biz tags are synchronized collections because reports copy them from other
 * threads, and the trace id and biz tags are written into that same params map.
 */
package com.bytedance.caijing.sdk.infra.base.core

import java.util.Collections

/**
 * The context of one SDK flow: who started it ([tag], merchant, app) and the params that every
 * event reported under this context carries.
 */
class CJContext private constructor(
    val tag: String,
    var merchantId: String,
    var cjAppId: String,
    eventParams: Map<String, Any?>
) {
    /**
     * A copy, so later changes to the map passed to create do not reach it; readers must lock it
     * while iterating.
     */
    val eventParams: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap(eventParams))
    private val bizTags = Collections.synchronizedSet(LinkedHashSet<String>())

    /** When the flow started (wall clock, ms). */
    val startTime: Long = System.currentTimeMillis()

    fun addOrUpdateEventParams(params: Map<String, Any?>) = eventParams.putAll(params)

    /** The trace id goes out with every event of this context as "trace_id". */
    fun setTraceId(traceId: String) {
        eventParams["trace_id"] = traceId
    }

    /** Biz tags go out with every event of this context as "event_biz_tag", comma-separated. */
    fun addEventBizTag(bizTag: String) {
        bizTags.add(bizTag)
        // The set drops duplicates and keeps order, so adding "a", "b", "a" gives "a,b"; joining
        // iterates the set, so it holds the set's lock.
        eventParams["event_biz_tag"] = synchronized(bizTags) { bizTags.joinToString(",") }
    }

    companion object {
        @JvmStatic
        fun create(tag: String, merchantId: String, appId: String, eventParams: Map<String, Any?>) =
            CJContext(tag, merchantId, appId, eventParams)
    }
}

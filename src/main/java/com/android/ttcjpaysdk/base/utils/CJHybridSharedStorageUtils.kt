/*
 * Holds one process-wide map. synchronizedMap serializes single get and put calls, but iterating
 * over the map needs a lock on the map itself.
 */
package com.android.ttcjpaysdk.base.utils

import java.util.Collections

/** In-memory key/value data that native pages leave for the hybrid (web/Lynx) pages they open. */
object CJHybridSharedStorageUtils {
    @get:JvmName("cacheDataMap")
    val cacheDataMap: MutableMap<String, String?> = Collections.synchronizedMap(HashMap())

    @JvmStatic
    fun getCacheDataMap(): MutableMap<String, String?> = cacheDataMap
}

/*
 * Holds the map pre-render settings a prefetch carries, and isValid decides whether they can be
 * used.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.performance

/**
 * The map page to pre-render, how long the pre-rendered view is kept, and below how much time
 * left a new render is made.
 */
class AMapPreRenderModel(schema: String) {
    val preRenderSchema: String = schema

    /**
     * The JvmName keeps this generated setter from clashing on the JVM with the explicit
     * setCacheTime below.
     */
    @set:JvmName("cacheTime")
    var cacheTime: Long = 60 * 1000L

    @set:JvmName("leftCacheTimeShouldReRender")
    var leftCacheTimeShouldReRender: Long = 0L

    /**
     * False for a blank schema or a cache time of 0 or less, e.g. a schema of "  " or cacheTime =
     * 0.
     */
    val isValid: Boolean
        get() = preRenderSchema.isNotBlank() && cacheTime > 0

    fun setCacheTime(time: Long) {
        cacheTime = time
    }

    fun setLeftCacheTimeShouldReRender(time: Long) {
        leftCacheTimeShouldReRender = time
    }
}

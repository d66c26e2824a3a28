/*
 * Carries one trip process id plus the cache settings a prefetch helper reads to decide how long
 * results live and whether it releases itself afterwards.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip

/**
 * Identifies one trip run (its process id) for the prefetch helpers, with how long prefetched
 * results are kept before the helper is released.
 */
class TripPerformanceContext(val processId: String) {
    /**
     * 2 * 60 * 1000 ms, two minutes by default.
     */
    var cacheTime: Long = 2 * 60 * 1000L

    private var releaseAfterCacheExpiry = true

    fun setShouldReleaseAfterCacheExpiry(release: Boolean) {
        releaseAfterCacheExpiry = release
    }

    fun shouldReleaseAfterCacheExpiry(): Boolean = releaseAfterCacheExpiry

    fun getTripProcessId(): String? = processId
}

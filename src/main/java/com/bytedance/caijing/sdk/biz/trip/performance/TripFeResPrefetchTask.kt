/*
 * Downloads the configured front-end resource URLs ahead of time. Each URL not yet cached gets its
 * own coroutine on the IO dispatcher. Only an HTTP 200 answer is stored, together with its content
 * type and the configured cache time.
 */
package com.bytedance.caijing.sdk.biz.trip.performance

import android.content.Context
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.bytedance.caijing.sdk.biz.settings.CJTripSettings
import com.bytedance.caijing.sdk.biz.trip.performance.base.IPerformanceTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.PrefetchTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripResPrefetchCache
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fetches the URLs of trip_config.prefetch_config (when enabled) that are not cached yet into
 * TripResPrefetchCache for its cache_time, routed like CJPayNetworkManager's requests.
 */
class TripFeResPrefetchTask : IPerformanceTask<Unit> {
    /**
     * Accepts a model that asks either for front-end resources or for everything.
     */
    override fun shouldPrefetch(prefetchModel: TripPrefetchModel): Boolean =
        prefetchModel.prefetchTask.any { it == PrefetchTask.PREFETCH_FE_RES || it == PrefetchTask.PREFETCH_ALL }

    override fun prefetch(context: Context?, prefetchModel: TripPrefetchModel) {
        val config = CJTripSettings.getTripConfig().prefetch_config
        // With the switch off, nothing is fetched.
        if (!config.enable) return
        config.prefetch_url_list.filterNot { TripResPrefetchCache.contains(it) }.forEach { url ->
            CoroutineScope(Dispatchers.IO).launch {
                // Any failure for one URL, such as a bad URL or an I/O error, is swallowed here
                // and does not affect the others.
                runCatching {
                    val conn = URL(CJPayNetworkManager.route(url)).openConnection() as HttpURLConnection
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        // The whole body is read into memory before it is cached.
                        TripResPrefetchCache.put(url, conn.contentType, conn.inputStream.use { it.readBytes() }, config.cache_time)
                    }
                    conn.disconnect()
                }
            }
        }
    }

    override fun taskName(): String = "TripFeResPrefetchTask"

    /**
     * Nothing is held to free, and fetches already launched keep running.
     */
    override fun release() = Unit
}

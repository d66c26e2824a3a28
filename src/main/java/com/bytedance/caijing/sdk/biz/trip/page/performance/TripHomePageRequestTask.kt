/*
 * Prefetches the trip home page data on a background coroutine and stores it as a Deferred that a
 * later consumer can await. The presenter's callback-style view is turned into one suspended
 * result: received data resumes with the response, while a refresh or any thrown error resumes
 * with null. Calling release cancels the stored Deferred.
 */
package com.bytedance.caijing.sdk.biz.trip.page.performance

import android.content.Context

import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeModel
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomePresenter
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeResponse
import com.bytedance.caijing.sdk.biz.trip.page.network.TripHomeView
import com.bytedance.caijing.sdk.biz.trip.performance.base.IPerformanceTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.PrefetchTask
import com.bytedance.caijing.sdk.infra.base.api.trip.performance.TripPrefetchModel

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine

class TripHomePageRequestTask : IPerformanceTask<Deferred<TripHomeResponse?>> {
    var homeRequest: Deferred<TripHomeResponse?>? = null
    override fun shouldPrefetch(prefetchModel: TripPrefetchModel): Boolean {
        // True when the list holds PREFETCH_ALL or PREFETCH_HOME_PAGE_REQUEST; other tasks on
        // their own leave this request out.
        return prefetchModel.prefetchTask.contains(PrefetchTask.PREFETCH_ALL) || prefetchModel.prefetchTask
            .contains(PrefetchTask.PREFETCH_HOME_PAGE_REQUEST)
    }

    override fun prefetch(context: Context?, prefetchModel: TripPrefetchModel) {
        // Each call replaces the stored Deferred, and the request starts at once on the IO
        // dispatcher rather than on the first await.
        homeRequest = CoroutineScope(Dispatchers.IO).async {
            suspendCancellableCoroutine { continuation ->
                val resume = {
                        response: TripHomeResponse? ->
                    continuation.resume(response)
                }

                try {
                    val tripHomeMVPWrapper = TripHomePresenter()
                    tripHomeMVPWrapper.attachView(TripHomeModel(), object : TripHomeView {
                        override fun onHomeDataReceived(response: TripHomeResponse?) {
                            resume(response)
                        }

                        override fun onHomeRefresh() {
                            resume(null)
                        }
                    })
                    // A null tripSchema is sent as an empty string, so the params never hold null.
                    tripHomeMVPWrapper.LIZIZ(
                        TripHomePresenter.TripHomeRequestParams(
                            prefetchModel.tripSchema ?: "",
                            TripHomePresenter.SecServiceType.TAXI,
                            TripHomePresenter.TaxiSupplierBrand.Gaode
                        )
                    )
                } catch (e: Throwable) {
                    // Setup errors become a null result, so awaiting callers get null instead of
                    // the exception.
                    resume(null)
                }
            }
        }
    }

    override fun taskName(): String {
        return "TripHomePageRequestTask"
    }

    override fun release() {
        // Once cancelled, a later await throws CancellationException instead of returning a
        // response.
        homeRequest?.cancel()
    }
}

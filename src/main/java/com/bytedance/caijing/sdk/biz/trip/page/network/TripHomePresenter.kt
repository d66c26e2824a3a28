/*
 * Builds the home request params from the entry schema plus the service type and supplier brand,
 * runs the home request, and passes the answer to the view. A home request already started by the
 * prefetch helper of the same process id is used instead, but only once.
 */
package com.bytedance.caijing.sdk.biz.trip.page.network

import android.net.Uri
import com.android.ttcjpaysdk.base.framework.container.base.StdBasePresenter
import com.bytedance.caijing.sdk.biz.trip.page.TripHomePage
import com.bytedance.caijing.sdk.biz.trip.page.performance.TripHomePageRequestTask
import com.bytedance.caijing.sdk.biz.trip.performance.CJTripPerformanceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Requests the trip home data. The first request of a page takes the home request its trip
 * process id prefetched, when there is one; the answer goes to the view.
 */
class TripHomePresenter : StdBasePresenter<TripHomeModel, TripHomeView>() {

    enum class SecServiceType { TAXI }

    enum class TaxiSupplierBrand { Gaode }

    class TripHomeRequestParams(
        val schema: String,
        val secServiceType: SecServiceType,
        val supplierBrand: TaxiSupplierBrand
    ) {
        /**
         * A schema that does not parse contributes no keys. The two enum names are added last and
         * override schema keys of the same name; for example, ?source=push&a=1 gives source=push,
         * a=1, enter_from=push and the two fixed keys.
         */
        fun toMap(): Map<String, String> = parseSchemaToMap(schema).orEmpty() + mapOf(
            "sec_service_type" to secServiceType.name,
            "taxi_supplier_brand" to supplierBrand.name
        )

        companion object {
            /** The query of [schema], with its "source" also as "enter_from"; null for a schema that does not parse. */
            @JvmStatic
            fun parseSchemaToMap(schema: String?): Map<String, String>? {
                val uri = runCatching { Uri.parse(schema ?: return null) }.getOrNull() ?: return null
                // The query getters of an opaque URI throw, so such a URI is rejected first.
                if (uri.isOpaque) return null
                // A repeated key keeps its first value.
                val map = uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
                return map["source"]?.let { map + ("enter_from" to it) } ?: map
            }
        }
    }

    fun fetchTripData(params: TripHomeRequestParams) {
        CoroutineScope(Dispatchers.Main).launch {
            val processId = getContextProvider()?.getCtx(TripHomePage.IContainerDependency::class.java)?.getProcessId()
            val task = CJTripPerformanceManager.findByProcessId(processId)?.getTask(TripHomePageRequestTask::class.java)
            // Taking the prefetched request clears it from the task, so only the first fetch of a
            // page uses it and later fetches always go to the network.
            val prefetched = task?.homeRequest?.also { task.homeRequest = null }
            val response = prefetched?.await()
                ?: getModel()?.request(HOME_URL, params.toMap(), TripHomeResponse::class.java, true)
            val view = getView() ?: return@launch
            // Nothing is delivered once the view is gone. No answer, whether from a failed request
            // or a missing model, leads to onHomeRefresh.
            if (response == null) view.onHomeRefresh() else view.onHomeDataReceived(response)
        }
    }

    fun LIZIZ(params: TripHomeRequestParams) = fetchTripData(params)

    companion object {
        const val HOME_URL = "https://api.service.example/caijing/wallet_trip/api/query/trip_home"
    }
}

/*
 * The contract between the ride-code view-model, views and event client and their data source.
 * CcmHomeViewModel writes trafficId, and the cards and CcmEventClient read it.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.interfaces

import com.android.ttcjpaysdk.kmp.transport.trip_api.ITripMultiBizContainerBridge
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp

/** The ride-code home page's data: its city, scene and shown traffic, and the entry query. */
interface IHomeDataRepository {
    val bridge: ITripMultiBizContainerBridge
    /**
     * Read on each use by the event client, and sent with the entry query.
     */
    val cityCode: String
    val bizScene: String
    /** The traffic whose card is shown; "" before the entry query answered. */
    var trafficId: String

    /** Queries the ride-code entry of [cityCode]; [callback] gets the answer, or null when it failed. */
    fun queryEntry(callback: (QueryEntryResp?) -> Unit)
}

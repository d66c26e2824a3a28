/*
 * Implements IHomeDataRepository over the container bridge and CcmNetworkManager. City and scene
 * are read live from the bridge, and trafficId is held here for the view-model. queryEntry wraps
 * one network request and reduces its outcome to an answer or null.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data

import com.android.ttcjpaysdk.kmp.transport.transport_impl.log.TransportLogger
import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.data.interfaces.IHomeDataRepository
import com.android.ttcjpaysdk.kmp.transport.trip_api.ITripMultiBizContainerBridge
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryReq
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.QueryEntryResp
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import org.json.JSONObject

/** The page's data from the container bridge (city, scene) and the ride-code entry query (scene "10801"). */
class HomeDataRepository(override val bridge: ITripMultiBizContainerBridge) : IHomeDataRepository {
    /**
     * These are getters, not stored values: every read asks the bridge again, and a null city or
     * scene gives an empty string.
     */
    override val cityCode: String get() = bridge.currentCity()?.code.orEmpty()
    override val bizScene: String get() = bridge.currentSceneId().orEmpty()
    override var trafficId: String = ""

    override fun queryEntry(callback: (QueryEntryResp?) -> Unit) {
        CcmNetworkManager.request(
            ENTRY_SCENE, CcmNetworkManager.getHost(), QueryEntryReq.createReq(bridge.source(), cityCode),
            QueryEntryResp::class.java, object : ICcmNetworkCallback {
                override fun onError(info: ErrorInfo) {
                    TransportLogger.error("HomeDataRepository", "queryEntry failed: $info")
                    callback(null)
                }

                override fun onSuccess(result: Any?, json: JSONObject?) {
                    // A result of another type, or one whose isSuccess is false, is passed on as
                    // null, the same as a network error.
                    callback((result as? QueryEntryResp)?.takeIf { it.isSuccess })
                }
            })
    }

    companion object {
        const val ENTRY_SCENE = "10801"
    }
}

/*
 * Builds and sends the open-card request. openNewCard wraps its arguments in an OpenNewCardReq,
 * turns the retain-dialog JSON into a string, adds a fresh ToCBase and posts the request through
 * CcmNetworkManager.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.bytedance.caijing.sdk.biz.ccm.activate.model.OpenNewCardResp
import com.bytedance.caijing.sdk.biz.ccm.network.CcmNetworkManager
import com.bytedance.caijing.sdk.biz.ccm.network.ICcmNetworkCallback
import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * The open-card request: 12001 first, then the api code of the guided flow that was done (12002
 * auth + set password, 12003 bind + set password, 12004/12005 after a password check with its
 * token, 12006 live + set password). The answer is an [OpenNewCardResp].
 */
object OpenNewCardManager {
    const val PATH = "ccm/v1/toc/user/OpenNewCard"

    /**
     * SerializedName sets the Gson keys, so trafficId goes out as "TrafficId".
     */
    class OpenNewCardReq(
        @SerializedName("TrafficId") val trafficId: String,
        @SerializedName("Source") val source: String,
        @SerializedName("PosterPosition") val posterPosition: String?,
        @SerializedName("VerifyToken") val verifyToken: String?,
        @SerializedName("KeepDialogPortal") val keepDialogPortal: String?,
        @SerializedName("ToCBase") val toCBase: ToCBase,
    )

    /**
     * verifyToken defaults to null and can be omitted, while keepDialogPortalJson must always be
     * passed, even if null.
     */
    @JvmStatic
    fun openNewCard(
        apiCode: String,
        trafficId: String,
        source: String,
        posterPosition: String?,
        verifyToken: String? = null,
        keepDialogPortalJson: JSONObject?,
        callback: ICcmNetworkCallback,
    ) {
        val req = OpenNewCardReq(trafficId, source, posterPosition, verifyToken, keepDialogPortalJson?.toString(), ToCBase.create())
        /**
         * Every step posts to the same PATH, and only apiCode tells them apart. The answer is
         * parsed as OpenNewCardResp before it reaches callback.
         */
        CcmNetworkManager.request(apiCode, PATH, req, OpenNewCardResp::class.java, callback)
    }
}

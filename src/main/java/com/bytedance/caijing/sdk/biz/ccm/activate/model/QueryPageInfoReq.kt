/*
 * Request body for fetching the activation page; the companion factory fixes the page type and
 * attaches the result of ToCBase.create().
 */
package com.bytedance.caijing.sdk.biz.ccm.activate.model

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName

/**
 * Class: QueryPageInfoReq
 * Description: request parameters for obtaining the activation page
 */
data class QueryPageInfoReq(
    @SerializedName("PageType")
    val pageType: String,
    @SerializedName("TrafficId")
    val trafficId: String,
    @SerializedName("Source")
    val source: String,
    @SerializedName("ToCBase")
    val toCBase: ToCBase
) {
    companion object {
        /**
         * pageFrom fills the serialized Source field; e.g. create("t1", "home") gives pageType
         * OPEN_PAGE, trafficId t1, source home.
         */
        fun create(trafficId: String, pageFrom: String): QueryPageInfoReq {
            return QueryPageInfoReq("OPEN_PAGE", trafficId, pageFrom, ToCBase.create())
        }
    }

    override fun toString() = "QueryPageInfoReq:%s,%s,%s,%s".format(pageType, trafficId, source, toCBase)
}

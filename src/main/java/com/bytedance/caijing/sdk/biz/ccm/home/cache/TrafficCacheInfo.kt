/*
 * Pairs a traffic entry's basic info with its traffic info for Gson storage under the JSON keys
 * BasicInfo and TrafficInfo.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.cache

import com.bytedance.caijing.sdk.biz.ccm.home.card.model.EntryTrafficInfo
import com.google.gson.annotations.SerializedName

data class TrafficCacheInfo(
    /**
     * 基本信息
     */
    @SerializedName(value = "BasicInfo")
    val basicInfo: TrafficBasicInfo,

    /**
     * 业主信息
     */
    @SerializedName(value = "TrafficInfo")
    val trafficInfo: EntryTrafficInfo,
)

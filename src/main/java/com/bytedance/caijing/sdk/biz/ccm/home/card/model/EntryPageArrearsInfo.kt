/*
 * Holds an arrears payload as Gson maps it: a map from string keys to ArrearsShowInfo plus a
 * platform config. Value equality, hashing and a readable string are built over those two fields.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.model

import com.google.gson.annotations.SerializedName

//是否欠款，各个通行介质的唯一id
class EntryPageArrearsInfo {

    @SerializedName("ArrearTrafficInfos")
    var arrearTrafficInfos: Map<String, ArrearsShowInfo>? = null

    @SerializedName("PlatformConfig")
    var platformConfig: ArrearsPlatformConfig? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntryPageArrearsInfo) return false
        if (arrearTrafficInfos != other.arrearTrafficInfos) return false
        if (platformConfig != other.platformConfig) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0. With both fields null the result is 0, and with only
        // platformConfig set it equals that config's own hash, since 31 * 0 adds nothing.
        var result = arrearTrafficInfos?.hashCode() ?: 0
        result = 31 * result + (platformConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return buildString {
            append("EntryPageArrearsInfo(")
            append("arrearsTrafficInfo=").append(arrearTrafficInfos).append(", ")
            append("platformConfig=").append(platformConfig)
            append(')')
        }
    }
}

/*
 * Request body for the city-list query, carrying one ToCBase that Gson writes under the key
 * "ToCBase". createDefault fills it from ToCBase.create(). equals, hashCode and toString all read
 * their fields through values(), so those three stay consistent.
 */
package com.bytedance.caijing.sdk.biz.ccm.city.model

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName
import com.ss.android.ugc.bytex.kt_intermediate.lib.CheckNpe
import java.util.Objects

class QueryCityListReq(
    @SerializedName("ToCBase")
    val toCBase: ToCBase
) {

    companion object {
        fun createDefault(): QueryCityListReq {
            return QueryCityListReq(
                ToCBase.create()
            )
        }
    }

    /**
     * Only source of fields for equals, hashCode and toString; a field left out of this array is
     * ignored by all three.
     */
    private fun values(): Array<Any?> = arrayOf(toCBase)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QueryCityListReq) return false
        return CheckNpe.checkEqual(other.values(), this.values())
    }

    override fun hashCode(): Int {
        return Objects.hash(*values())
    }

    override fun toString(): String {
        return CheckNpe.toStringFormat("QueryCityListReq:%s", *values())
    }
}

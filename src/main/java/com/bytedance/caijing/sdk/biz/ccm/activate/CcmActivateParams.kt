/*
 * Holds the arguments the activation page needs: four required values fixed at construction, plus
 * optional extras set through chainable setters. The JvmName renames on the property setters let
 * the fluent setX methods, which return this, exist next to them without a JVM signature clash.
 * Equality, hashing and toString use only the four constructor values.
 */
package com.bytedance.caijing.sdk.biz.ccm.activate

import com.ss.android.ugc.bytex.kt_intermediate.lib.CheckNpe
import java.io.Serializable
import java.util.Objects
import org.json.JSONObject

/**
 * 激活页面的必传参数。
 * @property guideLogin 是否当前页引导登录。
 */
data class CcmActivateParams(
    val trafficId: String,
    val source: String,
    val pageFrom: String,
    val guideLogin: Boolean
) : Serializable {

    /**
     * 是否禁用挽留弹窗。
     */
    @set:JvmName("assignBanKeepDialog")
    var banKeepDialog: Boolean = false

    /**
     * 区域码。
     */
    @set:JvmName("assignCityCode")
    var cityCode: String? = null

    /**
     * 海报位类型。
     */
    var posterPosition: String? = null
        /**
         * Outside the class this can be changed only through setPosterPosition.
         */
        private set

    @set:JvmName("assignTrafficName")
    var trafficName: String? = null

    /**
     * 挽留弹窗参数（JSON 字符串）。
     */
    @set:JvmName("assignKeepDialogParams")
    var keepDialogParams: String? = null

    /**
     * Returns this so calls chain, e.g. params.setBanKeepDialog(true).setCityCode(code).
     */
    fun setBanKeepDialog(banKeepDialog: Boolean): CcmActivateParams {
        this.banKeepDialog = banKeepDialog
        return this
    }

    fun setCityCode(cityCode: String?): CcmActivateParams {
        this.cityCode = cityCode
        return this
    }

    fun setPosterPosition(posterPosition: String?): CcmActivateParams {
        this.posterPosition = posterPosition
        return this
    }

    fun setTrafficName(trafficName: String?): CcmActivateParams {
        this.trafficName = trafficName
        return this
    }

    /**
     * A null object keeps any earlier value instead of clearing it.
     */
    fun setKeepDialogParams(jsonObject: JSONObject?): CcmActivateParams {
        if (jsonObject != null)
            this.keepDialogParams = jsonObject.toString()
        return this
    }

    /**
     * The mutable extras are left out, so instances differing only in, say, cityCode are equal and
     * hash alike.
     */
    private fun fieldValues(): Array<Any> {
        return arrayOf(trafficId, source, pageFrom, guideLogin)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CcmActivateParams) return false
        return CheckNpe.checkEqual(other.fieldValues(), fieldValues())
    }

    override fun hashCode(): Int {
        return Objects.hash(*fieldValues())
    }

    override fun toString(): String {
        return CheckNpe.toStringFormat("CcmActivateParams:%s,%s,%s,%s", *fieldValues())
    }
}

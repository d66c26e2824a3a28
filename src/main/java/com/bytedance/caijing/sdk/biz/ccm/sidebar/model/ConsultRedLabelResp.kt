/*
 * Gson response model that adds a red-label type, red-label data and a string-to-string
 * buried-point map to the fields inherited from CcmBaseResp.
 */
package com.bytedance.caijing.sdk.biz.ccm.sidebar.model

import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.google.gson.annotations.SerializedName

data class ConsultRedLabelResp(
    @SerializedName("RedLabelType")
    val redLabelType: String? = null,
    @SerializedName("RedLabelData")
    val redLabelData: String? = "",
    @SerializedName("BuriedPointInfo")
    val buriedPointInfo: Map<String, String>? = null
) : CcmBaseResp() {
    companion object
}

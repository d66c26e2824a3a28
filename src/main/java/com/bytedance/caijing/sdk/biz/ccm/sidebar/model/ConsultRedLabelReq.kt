/*
 * Gson request model for the red-label consult call, sending device platform, an extension map and
 * ToCBase under PascalCase JSON keys.
 */
package com.bytedance.caijing.sdk.biz.ccm.sidebar.model

import com.bytedance.caijing.sdk.biz.ccm.network.ToCBase
import com.google.gson.annotations.SerializedName

data class ConsultRedLabelReq(
    @SerializedName("DevicePlatform")
    val devicePlatform: String? = "",
    @SerializedName("Extension")
    val extension: Map<String, Any?>? = null,
    @SerializedName("ToCBase")
    val toCBase: ToCBase? = null
) {
    companion object
}

package com.bytedance.ttcjpaysdk.code.fkm.model.resp

import com.google.gson.annotations.SerializedName

/**
 *
 * 丢码响应
 * @property invalidSuccess Boolean? true:码开启失效上报流程并成功,  false:无需丢码或丢码失败
 */
internal data class InvalidCodeValueRespBean(
    // true:码开启失效上报流程并成功
    // false:无需丢码或丢码失败
    @SerializedName("invalid_success")
    var invalidSuccess: Boolean? = null
) : FkmBaseRespBean()

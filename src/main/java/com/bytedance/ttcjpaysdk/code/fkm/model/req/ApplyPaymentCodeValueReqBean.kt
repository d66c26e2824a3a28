package com.bytedance.ttcjpaysdk.code.fkm.model.req

import com.google.gson.annotations.SerializedName

/** Applies for a pay code of [codeType] (FkmCodeType's value) for the user. */
internal class ApplyPaymentCodeValueReqBean(
    @SerializedName("uid")
    var uid: String,
    @SerializedName("code_type")
    var codeType: String
) : FkmEncryptedBaseReqBean()

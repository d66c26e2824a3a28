package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify

import com.bytedance.caijing.sdk.infra.base.env.CJEnv
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/** The codecore.v1.validate request: the tag's token and ids, the user, and the request's timeout. */
class VerifyTokenReqBean(
    @SerializedName("token") val token: String,
    @SerializedName("tid") val tid: String,
    @SerializedName("action") val action: String,
    @SerializedName("bid") val bid: String,
    @Transient val timeout: Long
) {
    /** The request body. */
    fun LIZ(): JSONObject = JSONObject()
        .put("token", token)
        .put("tid", tid)
        .put("action", action)
        .put("bid", bid)
        .put("uid", CJEnv.getHostUserId())
        .put("aid", CJEnv.getHostAid())
        .put("did", CJEnv.deviceId)
}

package com.bytedance.ttcjpaysdk.code.skm.payee.bean.req

import com.google.gson.annotations.SerializedName

/** Asks for the user's payee code; [source] is the entry it came from. */
class CJSkmPayeeCodeReqBean(
    @SerializedName("uid") val uid: String,
    @SerializedName("source") val source: String = ""
)

/*
 * Gson fills both fields from the answer's JSON and leaves null when one is missing; answer
 * classes extend it.
 */
package com.bytedance.ttcjpaysdk.code.common.network

import com.google.gson.annotations.SerializedName

/** The code gateway's answer head: its result code and message. */
open class BaseRespBean {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("msg")
    var msg: String? = null
}

/*
 * Gson fills schema alongside the inherited code and msg, and toString prints all three so a whole
 * answer fits on one log line.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.verify

import com.bytedance.ttcjpaysdk.code.common.network.BaseRespBean
import com.google.gson.annotations.SerializedName

/** The codecore.v1.validate answer: besides code and msg, the scheme the token leads to. */
class VerifyTokenRespBean : BaseRespBean() {
    @SerializedName("schema")
    var schema: String? = null

    override fun toString(): String = "VerifyTokenRespBean(code=$code, msg=$msg, schema=$schema)"
}

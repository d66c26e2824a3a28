/*
 * Gson fills this bean's code_url, payee_name and code_token fields from the payee-code reply, on
 * top of the common reply fields that BaseRespBean adds.
 */
package com.bytedance.ttcjpaysdk.code.skm.payee.bean

import com.bytedance.ttcjpaysdk.code.common.network.BaseRespBean
import com.google.gson.annotations.SerializedName

/** The payee code the server gave: the text the QR code carries and whose code it is. */
class CJSkmPayeeApplyCodeResult : BaseRespBean() {
    @SerializedName("code_url")
    var codeUrl: String? = null

    @SerializedName("payee_name")
    var payeeName: String? = null

    @SerializedName("code_token")
    var codeToken: String? = null
}

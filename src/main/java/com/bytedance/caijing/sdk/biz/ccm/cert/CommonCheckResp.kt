/*
 * Holds the Gson-parsed after-check answer, adding a step code and password-check data to the base
 * response.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.network.CcmBaseResp
import com.google.gson.annotations.SerializedName

/** Answer of the after-check (risk check): the step to take, with the verify parameters when it is a password check. */
class CommonCheckResp : CcmBaseResp() {
    @SerializedName("StepCode")
    var stepCode: String? = null

    /**
     * Defaults to an empty string, not null, when the answer leaves the field out.
     */
    @SerializedName("PwdCheckData")
    var pwdCheckData: String = ""
}

/*
 * The base of the pay-code answers, holding code and msg as Gson fills them.
 */
package com.bytedance.ttcjpaysdk.code.fkm.model.resp

import com.google.gson.annotations.SerializedName

/** The pay-code gateway's answer head; code CC000000 is success. */
open class FkmBaseRespBean {
    @SerializedName("code")
    var errorCode: String? = null

    @SerializedName("msg")
    var errorMsg: String? = null

    /**
     * A null code, as from an answer without a code, is never success.
     */
    fun success(): Boolean = errorCode == SUCCESS_CODE

    /** The user is not logged in (or the login expired): no code can be had for this account. */
    fun isAccountInvalid(): Boolean = errorCode in ACCOUNT_INVALID_CODES

    companion object {
        const val SUCCESS_CODE = "CC000000"
        /**
         * Either of these codes marks the account as invalid; any other failure code does not.
         */
        val ACCOUNT_INVALID_CODES = setOf("CC200002", "GW100001")
    }
}

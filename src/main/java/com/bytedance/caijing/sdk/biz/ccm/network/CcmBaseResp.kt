/*
 * Gson fills the three fields from the capitalized keys; every success check compares RetCode with
 * "0".
 */
package com.bytedance.caijing.sdk.biz.ccm.network

import com.google.gson.annotations.SerializedName

/** The common part of every ride-code answer: RetCode "0" is success, else ErrorCode/ErrorMsg say why. */
open class CcmBaseResp {
    @SerializedName("RetCode")
    var retCode: String? = null

    @SerializedName("ErrorCode")
    var errorCode: String? = null

    @SerializedName("ErrorMsg")
    var errorMsg: String? = null

    val errorMessage: String? get() = errorMsg

    /**
     * Renamed for the JVM, so this getter does not clash with the signature of the isSuccess()
     * function.
     */
    @get:JvmName("getIsSuccess")
    val isSuccess: Boolean get() = isSuccess()

    fun isSuccess(): Boolean = retCode == SUCCESS

    fun isValid(): Boolean = isSuccess()

    companion object {
        const val SUCCESS = "0"
    }
}

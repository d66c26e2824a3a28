/*
 * Reports either onSuccess, or onFail with the error code and message.
 */
package com.bytedance.ttcjpaysdk.code.common.api

/** Outcome of an action of the code modules' host abilities. */
interface ResultCallback {
    fun onSuccess()
    fun onFail(errCode: String, errMsg: String)
}

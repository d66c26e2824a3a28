/*
 * Each answer FkmNetworkManager gets reaches onSuccess, possibly as null, and each failed call
 * reaches onFailure.
 */
package com.bytedance.ttcjpaysdk.code.fkm.network

import com.bytedance.ttcjpaysdk.code.fkm.ErrorInfo
import com.bytedance.ttcjpaysdk.code.fkm.model.resp.FkmBaseRespBean

/** A pay-code request's result: the parsed answer (success or not), or the failure of the call. */
interface IFkmNetworkCallback {
    fun onFailure(error: ErrorInfo)
    fun onSuccess(response: FkmBaseRespBean?)
}

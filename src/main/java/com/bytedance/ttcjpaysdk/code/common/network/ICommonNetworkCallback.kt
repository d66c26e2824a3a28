/*
 * Callbacks a code gateway request reports through; the timeout variant adds onTimeOut for
 * requests sent with a time limit.
 */
package com.bytedance.ttcjpaysdk.code.common.network

/** A code gateway request's result: onFinish first, then the response or the failure. */
interface ICommonNetworkCallback<T> {
    fun onFinish()
    fun onResponse(response: BaseRespBean?)
    fun onFailure(error: ErrorInfo)
}

/** Adds the timeout of a request sent with one. */
interface ICommonNetWorkWithTimeoutCallback<T> : ICommonNetworkCallback<T> {
    fun onTimeOut()
}

/*
 * rawResult is the "response" object's text when present, otherwise the whole answer's.
 */
package com.android.ttcjpaysdk.base.network

/**
 * Like [ICJPayNetWorkCallback], and onSuccess also gets the JSON text that T was parsed from.
 */
interface ICJPayNetWorkRawCallback<in T> {
    fun onSuccess(data: T?, rawResult: String)

    fun onFailure(errorCode: String?, errorMsg: String?)
}

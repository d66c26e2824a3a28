/*
 * The network manager reads T from the callback class's declared type argument, so anonymous
 * objects with a concrete T get parsed beans.
 */
package com.android.ttcjpaysdk.base.network

/**
 * Typed answer of a request: onSuccess gets the answer parsed into T (the "response" object when
 * the answer has one), onFailure the HTTP status (or "-1" when no answer came) and a message.
 */
interface ICJPayNetWorkCallback<in T> {
    fun onSuccess(data: T?)

    fun onFailure(errorCode: String?, errorMsg: String?)
}

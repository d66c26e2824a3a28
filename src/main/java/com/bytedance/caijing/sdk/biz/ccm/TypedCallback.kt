/*
 * Lets a step report either outcome through one object; each invoke overload only forwards to
 * onSuccess or onError by argument type.
 */
package com.bytedance.caijing.sdk.biz.ccm

/** The result of a ride-code step: [onSuccess] with its value, or [onError]. Callers may invoke it directly with either. */
interface TypedCallback<T> {
    fun onSuccess(data: T)

    fun onError(errorInfo: ErrorInfo)

    operator fun invoke(data: T) = onSuccess(data)

    operator fun invoke(errorInfo: ErrorInfo) = onError(errorInfo)
}

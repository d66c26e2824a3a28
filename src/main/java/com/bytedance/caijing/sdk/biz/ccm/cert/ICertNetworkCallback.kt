/*
 * Device-cert counterpart of the card-cert callback: all four answers must be implemented, and
 * onSuccess receives the cert untyped as Any.
 */
package com.bytedance.caijing.sdk.biz.ccm.cert

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo

/** Answer of a device-cert request: the new cert ([DeviceCert]), or what to do instead. */
interface ICertNetworkCallback {
    fun onSuccess(data: Any)

    fun onError(error: ErrorInfo)

    fun onIndicateStep(stepCode: StepCode)

    fun onVerify(verifyPara: String?)
}

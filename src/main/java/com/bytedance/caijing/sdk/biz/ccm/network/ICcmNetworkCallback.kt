/*
 * CcmNetworkManager calls onSuccess with an instance of the requested bean class, or onError with
 * an ErrorInfo.
 */
package com.bytedance.caijing.sdk.biz.ccm.network

import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import org.json.JSONObject

/** Answer of a ride-code request: the parsed bean with the raw JSON, or why no answer came. Runs on the main thread. */
interface ICcmNetworkCallback {
    fun onSuccess(data: Any?, json: JSONObject?)

    fun onError(info: ErrorInfo)
}

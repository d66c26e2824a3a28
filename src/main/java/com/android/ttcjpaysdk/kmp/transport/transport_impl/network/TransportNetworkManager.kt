/*
 * A generic JSON round trip for transport calls: kotlinx serializers turn the request into the
 * body and the answer into the response type. ITransportNetworkCallback carries the outcome back.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.network

import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import com.android.ttcjpaysdk.kmp.common.utils.CJJsonUtils
import com.android.ttcjpaysdk.kmp.transport.transport_impl.log.TransportLogger
import com.android.ttcjpaysdk.kmp.transport.transport_impl.network.model.ErrorInfo
import kotlinx.serialization.KSerializer
import org.json.JSONObject

/**
 * onResponse may get null even when the call itself succeeded, so callers must handle a missing
 * body.
 */
interface ITransportNetworkCallback<T> {
    fun onResponse(resp: T?)
    fun onError(errorInfo: ErrorInfo)
}

/**
 * Sends the transport requests over the SDK's network manager: the request as a JSON body to the
 * path on the SDK's server, the scene in the query; the answer (its "response" object when wrapped)
 * is decoded with [respSerializer] on the main thread. A failed call reaches onError as a network error.
 */
object TransportNetworkManager {
    fun <Req, Resp> request(
        scene: String,
        path: String,
        reqSerializer: KSerializer<Req>,
        req: Req,
        respSerializer: KSerializer<Resp>,
        callback: ITransportNetworkCallback<Resp>,
    ) {
        val body = CJJsonUtils.getJson().encodeToString(reqSerializer, req)
        val url = CJPayParamsUtils.getIntegratedServerDomain() + path
        CJPayNetworkManager.postJson(url, mapOf("scene" to scene), null, body, true, object : ICJPayCallback {
            override fun onResponse(json: JSONObject?) {
                // Unwraps the answer: when it has a "response" object only that is decoded,
                // otherwise the whole JSON is; for example {"response":{"a":1}} decodes {"a":1}.
                val payload = json?.optJSONObject("response") ?: json
                val resp = payload?.let {
                    // A decoding failure is logged with the path and turned into a null response,
                    // not an onError call.
                    runCatching { CJJsonUtils.getJson().decodeFromString(respSerializer, it.toString()) }
                        .onFailure { e -> TransportLogger.error("TransportNetwork", "$path parse: ${e.message}") }
                        .getOrNull()
                }
                callback.onResponse(resp)
            }

            override fun onFailure(json: JSONObject?) {
                // org.json's optString gives an empty string when "error_message" is missing, so
                // the message is null only when no failure JSON arrived.
                callback.onError(ErrorInfo.network(json?.optString("error_message")))
            }
        })
    }
}

/*
 * Turns the SDK's callback-based network calls into suspend functions. request sends a form POST
 * or a GET with params in the query, then waits for the callback. A successful answer is parsed
 * into the given class, and a failure resumes with null. requestContent and suspendPost are
 * shortcuts onto request.
 */
package com.bytedance.caijing.sdk.biz.trip.base.network

import com.android.ttcjpaysdk.base.framework.container.base.StdModel
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.ICJTag
import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.ktextension.appendQueryParameter
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Model of the trip pages: sends a request through the SDK's network layer and reads the JSON
 * answer into a bean; null when the request failed or the answer is no such bean.
 */
open class TripBaseModel : StdModel(), ICJTag {

    override fun CJTag(): String = "TripBaseModel"

    /** A form POST of [params] with [isPost], else a GET with [params] in the query. */
    @JvmOverloads
    suspend fun <T> request(
        url: String,
        params: Map<String, String>,
        clazz: Class<T>,
        isPost: Boolean,
        headers: Map<String, String> = emptyMap()
    ): T? = suspendCancellableCoroutine { continuation ->
        val callback = object : ICJPayCallback {
            override fun onResponse(json: JSONObject?) {
                // The isActive check keeps a late callback from resuming a continuation that was
                // already cancelled or resumed.
                if (continuation.isActive) continuation.resume(CJPayJsonParser.fromJson(json, clazz))
            }

            override fun onFailure(json: JSONObject?) {
                if (continuation.isActive) continuation.resume(null)
            }
        }
        val call = if (isPost) {
            CJPayNetworkManager.postForm(url, params, headers, callback)
        } else {
            // For GET the params go into the URL through appendQueryParameter, and only the
            // headers travel separately.
            CJPayNetworkManager.get(url.appendQueryParameter(params), headers, callback)
        }
        // Cancelling the waiting coroutine also cancels the network call it started.
        continuation.invokeOnCancellation { call.cancel() }
    }

    suspend fun <T> requestContent(url: String, params: Map<String, String>, clazz: Class<T>, isPost: Boolean): T? =
        request(url, params, clazz, isPost)

    /**
     * Reified form: the bean class comes from T, and the request is always a POST with the given
     * headers.
     */
    suspend inline fun <reified T> suspendPost(url: String, params: Map<String, String>, headers: Map<String, String>): T? =
        request(url, params, T::class.java, true, headers)
}

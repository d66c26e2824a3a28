/*
 * request and post both serialize their argument with one shared Gson, a null argument becoming
 * "{}", and pass it to send. send resolves the url, posts with the scene as a query parameter and
 * turns the raw answer into the requested bean. onSuccess follows any answer Gson could build into
 * that bean, whatever its RetCode, so checking CcmBaseResp.isSuccess is up to the callback.
 */
package com.bytedance.caijing.sdk.biz.ccm.network

import com.android.ttcjpaysdk.base.network.CJPayNetworkManager
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import com.android.ttcjpaysdk.base.network.ICJPayRequest
import com.bytedance.caijing.sdk.biz.ccm.ErrorInfo
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Sends the ride-code requests over the SDK's network manager: the request bean as a JSON body to
 * the ride-code host or an API path of its server, the scene code in the query. The answer is parsed into
 * the given bean class; a failed or unparsable answer reaches onError.
 */
object CcmNetworkManager {
    private const val TAG = "CcmNetworkManager"
    private const val ORIGIN = "https://api.service.example/"
    private const val HOST = ORIGIN + "ccm/"
    private val gson = Gson()

    /** The ride-code API host; a request sent to it alone is told apart by its scene. */
    @JvmStatic
    fun getHost(): String = HOST

    @JvmStatic
    fun request(scene: String, path: String, req: Any?, clazz: Class<*>, callback: ICcmNetworkCallback?): ICJPayRequest =
        send(scene, path, gson.toJson(req ?: Any()), clazz, callback)

    /** Like [request], with the body already a map of parameters. */
    @JvmStatic
    fun post(scene: String, path: String, params: Any?, clazz: Class<*>, callback: ICcmNetworkCallback?): ICJPayRequest =
        send(scene, path, gson.toJson(params ?: Any()), clazz, callback)

    /**
     * Absolute urls pass through, so getHost() is sent unchanged, while "/card/list" and
     * "card/list" both become ORIGIN + "card/list".
     */
    private fun url(path: String): String = when {
        path.startsWith("http://") || path.startsWith("https://") -> path
        else -> ORIGIN + path.trimStart('/')
    }

    private fun send(scene: String, path: String, body: String, clazz: Class<*>, callback: ICcmNetworkCallback?): ICJPayRequest {
        CcmLogger.i(TAG, "request scene: $scene, path: $path")
        return CJPayNetworkManager.postJson(url(path), mapOf("scene" to scene), null, body, true, object : ICJPayCallback {
            override fun onResponse(json: JSONObject?) {
                // The bean is read from the "response" object when there is one, otherwise from
                // the whole answer.
                val payload = json?.optJSONObject("response") ?: json
                // A Gson exception or a null answer leaves data null rather than throwing into the
                // network callback.
                val data = payload?.let { runCatching { gson.fromJson(it.toString(), clazz) }.getOrNull() }
                if (data == null) {
                    CcmLogger.e(TAG, "scene $scene: answer not parsable")
                    // Local parse failures carry the code "-2".
                    callback?.onError(ErrorInfo.of("response parse fail", "-2"))
                } else {
                    callback?.onSuccess(data, payload)
                }
            }

            override fun onFailure(json: JSONObject?) {
                val code = json?.optString("error_code").orEmpty()
                CcmLogger.e(TAG, "scene $scene failed: $json")
                // A failure without error_code is reported as ErrorInfo.LOCAL; the message is
                // empty when the key is missing and null when there is no JSON.
                callback?.onError(ErrorInfo.of(json?.optString("error_message"), code.ifEmpty { ErrorInfo.LOCAL }))
            }
        })
    }
}

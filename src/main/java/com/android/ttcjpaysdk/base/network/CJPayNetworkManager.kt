/*
 * Each request becomes a Call, which send hands to a shared pool of daemon threads. The Call opens
 * the connection, reads the status and body, and gives them to an answer function that picks the
 * callback method. postJson, postForm and get differ only in body, content type and how the answer
 * is read: jsonAnswer passes the whole JSON object, while the typed postForm overloads keep the
 * "response" object via payload and parse it into the callback's declared type. The returned
 * ICJPayRequest stops a Call with a flag and by disconnecting its open connection.
 */
package com.android.ttcjpaysdk.base.network

import android.os.Handler
import android.os.Looper
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.utils.CJPayParamsUtils
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Sends the SDK's requests over HTTP on a background thread. When a server is configured
 * ([CJPayParamsUtils.serverUrl]) every URL is sent to it, keeping its path and query. Callbacks run
 * on the main thread (for postJson when callbackOnMain is true), because callers touch views.
 */
object CJPayNetworkManager {
    /**
     * Applies to connecting and to each read separately, so one request can take longer than 15
     * seconds in total.
     */
    private const val TIMEOUT_MS = 15_000
    private const val FORM_TYPE = "application/x-www-form-urlencoded; charset=utf-8"
    private const val JSON_TYPE = "application/json; charset=utf-8"

    /**
     * Idle threads are reused and a new one starts for each extra concurrent request; being
     * daemons, they do not keep the process alive.
     */
    private val executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "cjpay-network").apply { isDaemon = true }
    }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * queryParams are encoded onto the URL before routing, and the body is sent as UTF-8; with
     * callbackOnMain false, the callback runs on the network thread.
     */
    @JvmStatic
    fun postJson(
        url: String,
        queryParams: Map<String, String>?,
        headers: Map<String, String>?,
        body: String,
        callbackOnMain: Boolean,
        callback: ICJPayCallback?
    ): ICJPayRequest = send("POST", appendQuery(url, queryParams), headers, JSON_TYPE, body, callbackOnMain, jsonAnswer(callback))

    @JvmStatic
    fun postForm(url: String, params: Map<String, String>?, headers: Map<String, String>?, callback: ICJPayCallback?): ICJPayRequest =
        send("POST", url, headers, FORM_TYPE, encodeForm(params), true, jsonAnswer(callback))

    /** Parses the answer into the type argument that the callback's class gives [ICJPayNetWorkCallback]. */
    @JvmStatic
    fun <T> postForm(url: String, params: Map<String, String>?, headers: Map<String, String>?, callback: ICJPayNetWorkCallback<T>): ICJPayRequest {
        // Read once, before sending: for object : ICJPayNetWorkCallback<OrderBean> it is
        // OrderBean, and when no class is found parse builds a JSONObject.
        val type = typeArgument(callback, ICJPayNetWorkCallback::class.java)
        return send("POST", url, headers, FORM_TYPE, encodeForm(params), true) { code, text, error ->
            val raw = payload(code, text)
            @Suppress("UNCHECKED_CAST")
            if (raw == null) callback.onFailure(code.toString(), error ?: text) else callback.onSuccess(parse(type, raw) as T?)
        }
    }

    @JvmStatic
    fun <T> postForm(url: String, params: Map<String, String>?, headers: Map<String, String>?, callback: ICJPayNetWorkRawCallback<T>): ICJPayRequest {
        val type = typeArgument(callback, ICJPayNetWorkRawCallback::class.java)
        return send("POST", url, headers, FORM_TYPE, encodeForm(params), true) { code, text, error ->
            val raw = payload(code, text)
            @Suppress("UNCHECKED_CAST")
            if (raw == null) callback.onFailure(code.toString(), error ?: text) else callback.onSuccess(parse(type, raw) as T?, raw)
        }
    }

    @JvmStatic
    fun get(url: String, headers: Map<String, String>?, callback: ICJPayCallback?): ICJPayRequest =
        send("GET", url, headers, null, null, true, jsonAnswer(callback))

    /**
     * Only a 2xx answer whose body parses as a JSON object reaches onResponse; a 500 status with
     * body busy gives {"error_code":500,"error_message":"busy"}, and a failed connection gives
     * error_code -1 with the exception text.
     */
    private fun jsonAnswer(callback: ICJPayCallback?): (Int, String?, String?) -> Unit = { code, text, error ->
        val json = if (code in 200..299) text?.let { runCatching { JSONObject(it) }.getOrNull() } else null
        if (json != null) {
            callback?.onResponse(json)
        } else {
            callback?.onFailure(JSONObject().put("error_code", code).put("error_message", error ?: text ?: ""))
        }
    }

    /** The JSON text of the answer's "response" object, or of the whole answer; null when it failed or is no JSON object. */
    private fun payload(code: Int, text: String?): String? {
        if (code !in 200..299 || text == null) return null
        val json = runCatching { JSONObject(text) }.getOrNull() ?: return null
        // For {"code":0,"response":{"id":1}} this gives {"id":1}; an answer without a "response"
        // object is returned whole.
        return (json.optJSONObject("response") ?: json).toString()
    }

    private fun parse(type: Class<*>?, raw: String): Any? = when (type) {
        null, Any::class.java, JSONObject::class.java -> JSONObject(raw)
        String::class.java -> raw
        else -> CJPayJsonParser.fromJson(raw, type)
    }

    /**
     * Checks only the interfaces each class in the chain names directly, so a callback that
     * implements an interface extending target gets null.
     */
    private fun typeArgument(callback: Any, target: Class<*>): Class<*>? {
        var cls: Class<*>? = callback.javaClass
        while (cls != null) {
            cls.genericInterfaces.forEach { type ->
                if (type is ParameterizedType && type.rawType == target) return type.actualTypeArguments[0] as? Class<*>
            }
            cls = cls.superclass
        }
        return null
    }

    /**
     * URLEncoder form encoding: {"a b":"1&2"} gives a+b=1%262, and a null map gives an empty body
     * that is still sent.
     */
    private fun encodeForm(params: Map<String, String>?): String =
        params.orEmpty().entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }

    private fun appendQuery(url: String, params: Map<String, String>?): String {
        if (params.isNullOrEmpty()) return url
        return url + (if (url.contains('?')) "&" else "?") + encodeForm(params)
    }

    /** The URL on the configured server, with the same path and query; the URL itself when none is set. */
    @JvmStatic
    fun route(url: String): String {
        // A trailing slash on the server is trimmed so that it joins the path with a single slash;
        // a URL that URI cannot parse throws, and run reports that as the error.
        val server = CJPayParamsUtils.serverUrl?.takeIf { it.isNotEmpty() }?.trimEnd('/') ?: return url
        val uri = URI(url)
        return server + (uri.rawPath ?: "") + (uri.rawQuery?.let { "?$it" } ?: "")
    }

    private fun send(
        method: String,
        url: String,
        headers: Map<String, String>?,
        contentType: String?,
        body: String?,
        callbackOnMain: Boolean,
        answer: (code: Int, text: String?, error: String?) -> Unit
    ): ICJPayRequest {
        val call = Call(method, url, headers, contentType, body, callbackOnMain, answer)
        executor.execute(call)
        return call
    }

    private class Call(
        val method: String,
        val url: String,
        val headers: Map<String, String>?,
        val contentType: String?,
        val body: String?,
        val callbackOnMain: Boolean,
        val answer: (Int, String?, String?) -> Unit
    ) : ICJPayRequest, Runnable {
        @Volatile
        private var canceled = false

        @Volatile
        private var connection: HttpURLConnection? = null

        override fun cancel() {
            canceled = true
            connection?.disconnect()
        }

        override fun run() {
            var code = -1
            var text: String? = null
            var error: String? = null
            try {
                // Routed when the Call runs, not when it was sent, so the server setting at that
                // moment applies.
                val conn = URL(route(url)).openConnection() as HttpURLConnection
                connection = conn
                conn.requestMethod = method
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                headers?.forEach { (key, value) -> conn.setRequestProperty(key, value) }
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", contentType)
                    conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                code = conn.responseCode
                // From status 400 up, the body comes from errorStream, which can be null, leaving
                // text null.
                text = (if (code < 400) conn.inputStream else conn.errorStream)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
            } catch (e: Exception) {
                // IO failures and URLs that do not parse
                error = e.toString()
            } finally {
                connection?.disconnect()
            }
            // canceled is read again when deliver runs, so a cancel after posting to the main
            // thread still stops the callback.
            val deliver = Runnable { if (!canceled) answer(code, text, error) }
            if (canceled) return
            if (callbackOnMain) mainHandler.post(deliver) else deliver.run()
        }
    }
}

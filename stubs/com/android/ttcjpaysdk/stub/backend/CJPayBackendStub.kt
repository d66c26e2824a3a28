/*
 * Stands in for the payment backend (the bdpay gateways and the wallet/trip APIs), which can't be
 * had. A small HTTP server on 127.0.0.1: it answers the methods and paths that the SDK calls, each
 * answer computed from its request and from the state kept in memory by each area's handlers.
 * Point the SDK at it with CJPayParamsUtils.serverUrl = stub.baseUrl (or -Dcjpay.server=...).
 * Standalone: main(arrayOf(PORT)) of com.android.ttcjpaysdk.stub.backend.CJPayBackendStub
 * (0 or no argument takes a free port); it prints the address it listens on.
 */
package com.android.ttcjpaysdk.stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class CJPayBackendStub {

    /** One request as the server got it. */
    class Request(
        val httpMethod: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String
    ) {
        /** Form fields of a form-encoded body. */
        val form: Map<String, String> = if (body.startsWith("{")) emptyMap() else decodeForm(body)

        /** The body when it is a JSON object. */
        val json: JSONObject? = if (body.startsWith("{")) runCatching { JSONObject(body) }.getOrNull() else null

        /** The API called: the field "method" (form, query or JSON body), else the last path segment. */
        val apiMethod: String = param("method")?.takeIf { it.isNotEmpty() } ?: path.trimEnd('/').substringAfterLast('/')

        /** The API's own parameters: the JSON in the form field biz_content, else the JSON body. */
        val bizContent: JSONObject = form["biz_content"]?.let { runCatching { JSONObject(it) }.getOrNull() } ?: json ?: JSONObject()

        /** A field of the form, the query or the JSON body, in that order. */
        fun param(name: String): String? = form[name] ?: query[name] ?: json?.optString(name)?.takeIf { json.has(name) }
    }

    /** Computes the answer to a request; throw [Failure] for an error answer. */
    fun interface Handler {
        fun answer(request: Request): JSONObject
    }

    class Failure(val status: Int, message: String) : Exception(message)

    private val handlers = ConcurrentHashMap<String, Handler>()
    private var server: HttpServer? = null

    /** Answers requests whose path is [key] (e.g. "/caijing/wallet_trip/api/query/trip_entry") or whose API method is [key]. */
    fun register(key: String, handler: Handler): CJPayBackendStub {
        handlers[key] = handler
        return this
    }

    init {
        // Each area registers its handler set here.
        registerTripHandlers(this)
        registerCcmHandlers(this)
        registerCcmActivateHandlers(this)
        registerUnifyPayHandlers(this)
        registerVerifyHandlers(this)
        registerPreVerifyHandlers(this)
        registerBankSignHandlers(this)
        registerBdpayHandlers(this)
        registerBindCardHandlers(this)
        registerCodeHandlers(this)
        registerSignHandlers(this)
        registerKmpHandlers(this)
    }

    val port: Int get() = server?.address?.port ?: -1

    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Starts on [port] of 127.0.0.1 (0 takes a free one) and gives the port. */
    fun start(port: Int = 0): Int {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.executor = Executors.newCachedThreadPool()
        httpServer.createContext("/") { exchange -> serve(exchange) }
        httpServer.start()
        server = httpServer
        return this.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val request = Request(
            exchange.requestMethod,
            exchange.requestURI.rawPath ?: "/",
            decodeForm(exchange.requestURI.rawQuery ?: ""),
            exchange.requestHeaders.entries.associate { (key, values) -> key to values.joinToString(",") },
            exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        )
        val handler = handlers[request.path] ?: handlers[request.path.trimEnd('/')] ?: handlers[request.apiMethod]
        var status = 200
        val answer = try {
            handler?.answer(request) ?: throw Failure(404, "no handler for ${request.path} (${request.apiMethod})")
        } catch (e: Failure) {
            status = e.status
            // A 3xx failure is a redirect to the URL in its message (e.g. a bank page to its return URL).
            if (status / 100 == 3) exchange.responseHeaders.add("Location", e.message)
            JSONObject().put("code", status.toString()).put("msg", e.message)
        } catch (e: Exception) {
            status = 500
            JSONObject().put("code", "500").put("msg", e.toString())
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun decodeForm(text: String): Map<String, String> =
            text.split('&').filter { it.isNotEmpty() }.associate { pair ->
                URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = CJPayBackendStub()
            stub.start(args.firstOrNull()?.toInt() ?: 0)
            println("CJPayBackendStub listening on ${stub.baseUrl}")
        }
    }
}

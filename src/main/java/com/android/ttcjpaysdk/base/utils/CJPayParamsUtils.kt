/*
 * Builds gateway URLs from one server base plus the path of a HostAPI, and builds the form fields,
 * headers and log params of requests. The base is resolved on every call, so a change to serverUrl
 * or to the cjpay.server property applies to the next URL built.
 */
package com.android.ttcjpaysdk.base.utils

import org.json.JSONObject

/**
 * Server addresses, request fields and headers, and the common log params of the SDK's requests.
 */
object CJPayParamsUtils {
    private const val DEFAULT_SERVER = "https://api.example"

    /**
     * Base URL (scheme://host[:port]) of the payment server. Set by the host, or at start with
     * -Dcjpay.server=http://127.0.0.1:PORT. When set, every request of CJPayNetworkManager goes
     * there, keeping its own path and query.
     */
    @JvmStatic
    var serverUrl: String? = null
        get() = field ?: System.getProperty("cjpay.server")

    /** The gateways of the server; the API name follows the path. */
    enum class HostAPI(val path: String) {
        BDPAY("/gateway-bdpay/")
    }

    /**
     * An empty value falls back to the default. Trailing slashes are trimmed so the path joins
     * with a single slash: base "S/" with BDPAY and "x.y" gives "S/gateway-bdpay/x.y".
     */
    private fun server(): String = serverUrl?.takeIf { it.isNotEmpty() }?.trimEnd('/') ?: DEFAULT_SERVER

    /** URL of API [name] (e.g. "bytepay.cashdesk.trade_confirm") on [hostApi]. */
    @JvmStatic
    fun getHttpUrl(name: String, hostApi: HostAPI): String = server() + hostApi.path + name

    /** Scheme and host that the integrated cashier's paths are appended to. */
    @JvmStatic
    fun getIntegratedServerDomain(): String = server()

    /** Form fields of a gateway request; biz_content carries the API's own parameters as JSON text. */
    @JvmStatic
    fun getHttpData(method: String, bizContent: String?, appId: String?, merchantId: String?): MutableMap<String, String> =
        hashMapOf(
            "format" to "JSON",
            "charset" to "utf-8",
            "version" to "1.0",
            "method" to method,
            "app_id" to (appId ?: ""),
            "merchant_id" to (merchantId ?: ""),
            "biz_content" to (bizContent ?: "")
        )

    /** Request headers: the host's extra headers, and the API method when there is one. */
    @JvmStatic
    fun getNetHeaderData(url: String, method: String?, extraHeaders: Map<String, String>?): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        extraHeaders?.let { headers.putAll(it) }
        if (!method.isNullOrEmpty()) {
            // Set after the extra headers, so it replaces any X-Cjpay-Method the host passed in.
            headers["X-Cjpay-Method"] = method
        }
        return headers
    }

    /** Params every SDK event carries. */
    @JvmStatic
    fun getCommonLogParams(merchantId: String?, appId: String?): JSONObject =
        JSONObject().put("merchant_id", merchantId ?: "").put("app_id", appId ?: "")
}

/*
 * Collects a retain dialog's inputs and serializes them as one JSON string, the data the keep
 * dialog hands its Lynx card.
 */
package com.bytedance.ttcjpaysdk.code.common.keep

import org.json.JSONObject

/**
 * The data a retain (keep) dialog page gets: the page scene, the server's dialog data, and the
 * page's parameters for it.
 */
class KeepDialogDataBuilder(private val scene: String, private val dialogData: String?) {
    private var data: String? = null
    private var params: Map<String, Any?> = emptyMap()
    var interceptParams: Map<String, Any?> = emptyMap()

    fun setData(data: String?) = apply { this.data = data }

    fun setParams(params: Map<String, Any?>) = apply { this.params = params }

    /**
     * Same as setParams: it replaces the map and does not merge.
     */
    fun withParams(params: Map<String, Any?>) = setParams(params)

    fun build(): String = JSONObject().apply {
        put("scene", scene)
        // A null dialogData is sent as an empty string, while data is left out entirely when
        // unset; params is always present, and intercept_params only when non-empty.
        put("dialog_data", dialogData ?: "")
        data?.let { put("data", it) }
        put("params", JSONObject(params))
        if (interceptParams.isNotEmpty()) put("intercept_params", JSONObject(interceptParams))
    }.toString()
}

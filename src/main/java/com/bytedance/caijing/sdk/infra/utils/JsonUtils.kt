/*
 * Removes one key from JSON at every depth of objects and arrays, working on a parsed copy so the
 * input object is left untouched.
 */
package com.bytedance.caijing.sdk.infra.utils

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /**
     * The JSON text of [json] (a JSONObject, or JSON text) with [field] removed at every depth, e.g.
     * to log params without a password. Anything that is not a JSON object is returned as text.
     */
    @JvmStatic
    fun trimJsonField(json: Any, field: String): String {
        // A JSON array or non-JSON text fails to parse and comes back as its text, unchanged.
        val copy = runCatching { JSONObject(json.toString()) }.getOrNull() ?: return json.toString()
        // For example, {"a":1,"p":{"pwd":"x"}} with field pwd gives {"a":1,"p":{}}.
        trim(copy, field)
        return copy.toString()
    }

    private fun trim(value: Any?, field: String) {
        when (value) {
            is JSONObject -> {
                value.remove(field)
                value.keys().forEach { trim(value.opt(it), field) }
            }
            is JSONArray -> for (i in 0 until value.length()) trim(value.opt(i), field)
        }
    }
}

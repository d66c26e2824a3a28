/*
 * Converts a JSON bridge answer into plain maps and lists, recursing through every level of
 * nesting.
 */
package com.android.ttcjpaysdk.base.h5.utils

import org.json.JSONArray
import org.json.JSONObject

object CJPayXBridgeUtils {

    /**
     * A bridge answer as a map: nested objects become maps, arrays lists, JSON null null. The
     * value type is the caller's (e.g. Map<String, String> for string-only params).
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> toMap(json: JSONObject): Map<String, T> =
        json.keys().asSequence().associateWith { plain(json.opt(it)) as T }

    /**
     * For example, {"a":[1,{"b":null}]} gives a map of a to the list [1, {b=null}]. The cast to T
     * is unchecked, so a wrong T fails only where a value is used.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> toMap<Any?>(value)
        is JSONArray -> (0 until value.length()).map { plain(value.opt(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}

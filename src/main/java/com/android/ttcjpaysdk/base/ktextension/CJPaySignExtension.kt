/*
 * Reads a JSON object's top-level entries into a HashMap, which, unlike toMap, does not keep key
 * order.
 */
package com.android.ttcjpaysdk.base.ktextension

import org.json.JSONObject

/** The object's keys and values as a map; empty for null. */
fun JSONObject?.LIZ(): Map<String, Any> {
    val map = HashMap<String, Any>()
    this?.keys()?.forEach { key -> opt(key)?.let { map[key] = it } }
    return map
}

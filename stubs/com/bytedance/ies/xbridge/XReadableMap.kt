// Stand-in for the XBridge SDK (com.bytedance.ies.xbridge): the read-only params map of a call.
package com.bytedance.ies.xbridge

import org.json.JSONArray
import org.json.JSONObject

interface XReadableMap {
    fun toMap(): Map<String, Any?>
}

/** Params given as JSON. */
class JSONXReadableMap(private val json: JSONObject) : XReadableMap {
    override fun toMap(): Map<String, Any?> = json.toPlainMap()
}

/** The params as plain values: nested objects become maps and arrays lists. */
fun XReadableMap.toObjectMap(): Map<String, Any?> = toMap()

private fun JSONObject.toPlainMap(): Map<String, Any?> =
    keys().asSequence().associateWith { plain(opt(it)) }

private fun plain(value: Any?): Any? = when (value) {
    is JSONObject -> value.toPlainMap()
    is JSONArray -> (0 until value.length()).map { plain(value.opt(it)) }
    JSONObject.NULL -> null
    else -> value
}

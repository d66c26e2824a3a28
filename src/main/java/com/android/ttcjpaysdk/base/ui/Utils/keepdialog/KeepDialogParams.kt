/*
 * Flattens a JSONObject into a map for the Lynx keep dialog page, in the object's own key order.
 */
package com.android.ttcjpaysdk.base.ui.Utils.keepdialog

import org.json.JSONObject

/**
 * The params a Lynx keep dialog page gets, one entry per top-level key of [keepParams]. With
 * [keepNested] nested blocks stay JSON objects; otherwise they are sent as their JSON text.
 */
fun keepDialogParamsOf(keepParams: JSONObject, keepNested: Boolean): Map<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    val keys = keepParams.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val value = keepParams.opt(key)
        // Only JSONObject values become text when keepNested is false; arrays, numbers and strings
        // pass through as opt returned them.
        map[key] = if (!keepNested && value is JSONObject) value.toString() else value
    }
    return map
}

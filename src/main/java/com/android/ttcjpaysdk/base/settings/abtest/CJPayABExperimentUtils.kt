/*
 * Reads AB experiment values from the SDK settings and tells the host, once per key per process,
 * that an experiment was met. getABValueFromSettings converts the raw setting to the caller's type
 * and falls back to the given default. exposeExperiment keeps a process-wide set of reported keys
 * that guards the event.
 */
package com.android.ttcjpaysdk.base.settings.abtest

import com.android.ttcjpaysdk.base.CJPayCallBackCenter
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

object CJPayABExperimentUtils {
    /**
     * Backed by a ConcurrentHashMap, so when two threads expose the same key at once, only one add
     * succeeds and only one event is sent.
     */
    private val exposed: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * The setting [key] as [cls] (String, Int, Long, Double, Boolean, JSONObject, JSONArray);
     * [default] when absent or not convertible. Numbers and booleans given as strings are parsed.
     */
    @JvmStatic
    fun <T> getABValueFromSettings(key: String, cls: Class<T>, default: T): T {
        val raw = CJPaySettingsManager.getInstance().getValue(key) ?: return default
        val text = raw.toString()
        val value: Any? = when (cls) {
            String::class.java -> text
            // A JSON number is converted directly, dropping any fraction (3.7 gives 3). A string
            // such as "12" is parsed, while "12.5" or "abc" gives null and so the default.
            Int::class.javaObjectType, Int::class.javaPrimitiveType -> (raw as? Number)?.toInt() ?: text.toIntOrNull()
            Long::class.javaObjectType, Long::class.javaPrimitiveType -> (raw as? Number)?.toLong() ?: text.toLongOrNull()
            Double::class.javaObjectType, Double::class.javaPrimitiveType -> (raw as? Number)?.toDouble() ?: text.toDoubleOrNull()
            // Only the exact texts "true" and "false" parse; "1" or "TRUE" give null, so the
            // default is used.
            Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> raw as? Boolean ?: text.toBooleanStrictOrNull()
            JSONObject::class.java -> raw as? JSONObject ?: runCatching { JSONObject(text) }.getOrNull()
            JSONArray::class.java -> raw as? JSONArray ?: runCatching { JSONArray(text) }.getOrNull()
            else -> null
        }
        @Suppress("UNCHECKED_CAST")
        return (value ?: default) as T
    }

    /**
     * Records that the user met experiment [key]: the first time in this process, the host gets
     * event `cjpay_ab_experiment_exposure` with the key and its current setting value.
     */
    @JvmStatic
    fun exposeExperiment(key: String) {
        if (!exposed.add(key)) return
        CJPayCallBackCenter.getInstance().onEvent("cjpay_ab_experiment_exposure", JSONObject().apply {
            put("key", key)
            put("value", CJPaySettingsManager.getInstance().getSettingsInfo(key))
        })
    }
}

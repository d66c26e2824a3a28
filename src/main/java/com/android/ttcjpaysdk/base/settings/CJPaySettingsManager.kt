package com.android.ttcjpaysdk.base.settings

import org.json.JSONObject

/**
 * The SDK's settings: one JSON object of remote-configured values (including the AB experiment
 * values), given by the host or the SDK init through [updateSettings]. Each getter answers its
 * caller's default when the key is absent or has the wrong type.
 */
class CJPaySettingsManager private constructor() {

    @Volatile
    private var settings = JSONObject()

    /** Replaces all settings; a null or malformed JSON string clears them. */
    fun updateSettings(json: String?) {
        settings = runCatching { JSONObject(json.orEmpty()) }.getOrDefault(JSONObject())
    }

    fun updateSettings(json: JSONObject?) {
        settings = json ?: JSONObject()
    }

    /** The raw value of [key] (for an object or array, its JSON text); "" when absent. */
    fun getSettingsInfo(key: String): String = settings.opt(key)?.toString() ?: ""

    /** The value of [key] itself, or null when absent. */
    fun getValue(key: String): Any? = settings.opt(key)

    /** Field [field] of the object setting [key] as a Boolean (true/false or "1"/"0"...). */
    fun getBooleanSetting(key: String, field: String, default: Boolean): Boolean {
        val obj = settings.opt(key) as? JSONObject ?: runCatching { JSONObject(getSettingsInfo(key)) }.getOrNull()
        return when (val value = obj?.opt(field)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value.toBooleanStrictOrNull() ?: value.toIntOrNull()?.let { it != 0 } ?: default
            else -> default
        }
    }

    fun getSettingBoolean(key: String, field: String, default: Boolean): Boolean = getBooleanSetting(key, field, default)

    /** Time limit (ms) of a client-side decision; 0 when unset, so callers use their own. */
    fun getClientDecisionTimeout(): Long = settings.optLong("cjpay_client_decision_timeout", 0L)

    /** The experiment vid whose users skip the Pitaya retain decision; "" when unset. */
    fun getRetainExperimentVid(): String = settings.optString("cjpay_retain_experiment_vid", "")

    companion object {
        private val instance = CJPaySettingsManager()

        @JvmStatic
        fun getInstance(): CJPaySettingsManager = instance

        @JvmStatic
        fun getBoolean(key: String, field: String, default: Boolean): Boolean = instance.getBooleanSetting(key, field, default)

        @JvmStatic
        fun getBooleanValue(key: String, field: String, default: Boolean): Boolean = instance.getBooleanSetting(key, field, default)
    }
}

/*
 * Keeps all settings in one JSONObject held in a volatile field. The updateSettings overloads swap
 * that reference in one write, and every getter reads whichever object is current. Generic getters
 * return raw values or coerce an object's field to a Boolean, the named getters each read one key
 * with a fixed default, and the bean getters parse a key's text through CJPayJsonParser. There is
 * one instance, reached through getInstance or the static Boolean shortcuts.
 */
package com.android.ttcjpaysdk.base.settings

import org.json.JSONObject

/**
 * The SDK's settings: one JSON object of remote-configured values (including the AB experiment
 * values), given by the host or the SDK init through [updateSettings]. Each getter answers its
 * caller's default when the key is absent or has the wrong type.
 */
class CJPaySettingsManager private constructor() {

    /**
     * Volatile, so a replacement made on one thread is visible to getters on others; code here
     * only replaces the object and never edits it.
     */
    @Volatile
    private var settings = JSONObject()

    /** Replaces all settings; a null or malformed JSON string clears them. */
    fun updateSettings(json: String?) {
        // runCatching absorbs the parse failure of bad text, and orEmpty turns null into text that
        // also fails, so both cases end as a new empty object.
        settings = runCatching { JSONObject(json.orEmpty()) }.getOrDefault(JSONObject())
    }

    fun updateSettings(json: JSONObject?) {
        // Stores the caller's object itself, not a copy.
        settings = json ?: JSONObject()
    }

    /** The raw value of [key] (for an object or array, its JSON text); "" when absent. */
    fun getSettingsInfo(key: String): String = settings.opt(key)?.toString() ?: ""

    /** The value of [key] itself, or null when absent. */
    fun getValue(key: String): Any? = settings.opt(key)

    /** Field [field] of the object setting [key] as a Boolean (true/false or "1"/"0"...). */
    fun getBooleanSetting(key: String, field: String, default: Boolean): Boolean {
        // A JSONObject value is used directly; otherwise its text is parsed, so a setting stored
        // as the string {"on":1} also works. An absent key leaves obj null.
        val obj = settings.opt(key) as? JSONObject ?: runCatching { JSONObject(getSettingsInfo(key)) }.getOrNull()
        // Boolean is used as is. A Number is true unless its int part is 0, so 0.5 gives false. A
        // String is tried as exactly true or false, then as an int ("1" is true, "0" is false),
        // and "TRUE" or "yes" fall back to default.
        return when (val value = obj?.opt(field)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value.toBooleanStrictOrNull() ?: value.toIntOrNull()?.let { it != 0 } ?: default
            else -> default
        }
    }

    /**
     * Alias of getBooleanSetting with the same arguments and result.
     */
    fun getSettingBoolean(key: String, field: String, default: Boolean): Boolean = getBooleanSetting(key, field, default)

    /** Whether the fingerprint pre-verify shows its dialog (setting "cjpay_show_finger_dialog"); shown when unset. */
    fun isShowFingerDialog(): Boolean = settings.optBoolean("cjpay_show_finger_dialog", true)

    /** The fingerprint key is not rebuilt on error -1001, which then counts as a fingerprint change (setting "cjpay_finger_aes_key_no_rebuild"). */
    fun getFingerAESKeyNoReBuildSwitch(): Boolean = settings.optBoolean("cjpay_finger_aes_key_no_rebuild", false)

    /** Time limit (ms) of a client-side decision; 0 when unset, so callers use their own. */
    fun getClientDecisionTimeout(): Long = settings.optLong("cjpay_client_decision_timeout", 0L)

    /** The native retain dialog's texts (setting "retain_config", a JSON object); "" when unset. */
    fun getRetainConfig(): String = getSettingsInfo("retain_config")

    /** The experiment vid whose users skip the Pitaya retain decision; "" when unset. */
    fun getRetainExperimentVid(): String = settings.optString("cjpay_retain_experiment_vid", "")

    /** The Lynx bind-card page's schema (setting "cjpay_lynx_bindcard_url"); "" when unset. */
    val lynxBindcardUrl: String
        get() = settings.optString("cjpay_lynx_bindcard_url", "")

    /** The host's own domain for the cashier's gateway requests (setting "cjpay_host_domain"); "" when unset. */
    fun getHostDomain(): String = settings.optString("cjpay_host_domain", "")

    /** The risk-control switches (setting "security_risk_control"); null when unset. */
    fun fetchSecurityRiskControl(): SecurityRiskControl? =
        (settings.opt("security_risk_control") as? JSONObject)?.let {
            // Absent stays distinct from false: {} gives null, and a value of "true" gives true
            // through optBoolean. A security_risk_control stored as text rather than an object
            // makes the whole result null.
            SecurityRiskControl(if (it.has("risk_control_parameter_upload_enabled")) it.optBoolean("risk_control_parameter_upload_enabled") else null)
        }

    /** Whether the client adds its risk-control parameters to the risk info it sends. */
    class SecurityRiskControl(val risk_control_parameter_upload_enabled: Boolean?)

    /** The security loading's setting "cjpay_security_loading_config"; null when unset. */
    val cjPaySecurityLoadingConfig: com.android.ttcjpaysdk.base.settings.bean.CJPaySecurityLoadingConfig?
        get() = com.android.ttcjpaysdk.base.json.CJPayJsonParser.fromJson(
            getSettingsInfo("cjpay_security_loading_config"),
            com.android.ttcjpaysdk.base.settings.bean.CJPaySecurityLoadingConfig::class.java
        )

    /** The bind-card pages' setting "cjpay_bindcard_ui_config"; all off when unset. */
    val bindCardUIConfig: com.android.ttcjpaysdk.base.settings.bean.CJPayBindCardUIConfig
        get() = com.android.ttcjpaysdk.base.json.CJPayJsonParser.fromJson(
            getSettingsInfo("cjpay_bindcard_ui_config"),
            com.android.ttcjpaysdk.base.settings.bean.CJPayBindCardUIConfig::class.java
        ) ?: com.android.ttcjpaysdk.base.settings.bean.CJPayBindCardUIConfig()

    /** The withhold-sign setting "cjpay_sign_biz_config"; nothing configured when unset. */
    fun getsSignBizConfig(): com.android.ttcjpaysdk.base.settings.bean.CJPaySignBizConfig =
        com.android.ttcjpaysdk.base.json.CJPayJsonParser.fromJson(
            getSettingsInfo("cjpay_sign_biz_config"),
            com.android.ttcjpaysdk.base.settings.bean.CJPaySignBizConfig::class.java
        ) ?: com.android.ttcjpaysdk.base.settings.bean.CJPaySignBizConfig()

    companion object {
        // Created eagerly; the private constructor makes this the only instance.
        private val instance = CJPaySettingsManager()

        @JvmStatic
        fun getInstance(): CJPaySettingsManager = instance

        // Static shortcut to the instance's getBooleanSetting, callable from Java through
        // @JvmStatic.
        @JvmStatic
        fun getBoolean(key: String, field: String, default: Boolean): Boolean = instance.getBooleanSetting(key, field, default)

        // A further static alias: all of the Boolean names give the same result for the same
        // arguments.
        @JvmStatic
        fun getBooleanValue(key: String, field: String, default: Boolean): Boolean = instance.getBooleanSetting(key, field, default)
    }
}

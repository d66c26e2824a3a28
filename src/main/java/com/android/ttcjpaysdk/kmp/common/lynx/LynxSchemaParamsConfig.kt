/*
 * Turns a settings string into a config that maps a schema's "url" query parameter to extra
 * parameters chosen by AB group. loadConfig reads the setting and reuses the cached result while
 * the raw string is unchanged. Otherwise it decodes the string with a lenient Json and caches the
 * result. resolveParams then picks the first item whose url is a suffix of the schema's url and
 * merges the flags stored under each "key_group" entry.
 */
package com.android.ttcjpaysdk.kmp.common.lynx

import com.android.ttcjpaysdk.kmp.base.alog.CJLogger
import com.android.ttcjpaysdk.kmp.base.settings.CJSettings
import com.android.ttcjpaysdk.kmp.base.settings.IKmpCJSettingService
import com.android.ttcjpaysdk.kmp.base.uri.uris.StringUri
import com.bytedance.kmp.spi.KmpServiceManager

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 按schema中url字段匹配配置，获取对应的AB参数
 */
@Serializable
data class LynxSchemaParamsConfig(
    // 单Schema参数动态拼接数量上限
    @SerialName("ttpay_schema_params_limit") val limit: Int = 8,
    // 按Schema中url字段匹配的参数配置
    @SerialName("ttpay_schema_params") val items: List<SchemaParamsItem> = emptyList(),
    // 实验开关
    @SerialName("ab_schema_params_enable") val enabled: Boolean = false,
) {

    /**
     * @param schema 完整schema
     */
    fun resolveParams(schema: String): Map<String, String> {
        // With the experiment switch off, no parameters are added.
        if (enabled.not()) return emptyMap()
        val url = StringUri(schema).getQueryParameter("url") ?: ""
        if (url.isNotEmpty()) {
            // Only the first matching item is used. An item with an empty url matches any
            // non-empty url, since endsWith("") is true.
            items.find { url.endsWith(it.url) }?.let { item ->
                val params = mutableMapOf<String, String>()
                item.abSchemaKeys.forEach { key ->
                    val groupId = KmpServiceManager.get(IKmpCJSettingService::class)?.getAbValue(key) ?: "0"
                    val group = "${key}_$groupId"
                    item.abSchemaParams?.get(group)?.let { flags ->
                        (flags as? JsonObject)?.forEach { (key, value) ->
                            val value = value.jsonPrimitive.contentOrNull ?: ""
                            // Blank keys and values, including JSON null, are skipped. A later
                            // settings key overwrites flags with the same name from an earlier
                            // one.
                            if (key.isNotBlank() && value.isNotBlank()) params[key] = value
                        }
                    }
                }
                // Returns even when empty, so later items are never tried.
                return params
            }
        }
        return emptyMap()
    }

    @Serializable
    data class SchemaParamsItem(
        // schema里的url关键字，支持“完整匹配”或“后缀匹配”，为""时忽略url校验
        @SerialName("url") val url: String = "",
        @SerialName("ab_test") val abTest: List<String> = emptyList(),
        // 参与分组查找的 settings key
        @SerialName("ab_schema_keys") val abSchemaKeys: List<String> = emptyList(),
        @SerialName("enable") val enable: Boolean = false,
        // 以 "key_分组值" 为索引的参数
        @SerialName("ab_schema_params") val abSchemaParams: JsonObject? = null,
    )

    companion object {

        fun loadConfig(): LynxSchemaParamsConfig? {
            val config = CJSettings.get("lynx_schema_params_config")
            // An empty setting also clears the cache.
            if (config.isEmpty()) {
                cache = null
                return null
            }
            // cache
            cache?.let { if (config == it.str) return it.cfg }
            // parse
            fun parseConfig(config: String): LynxSchemaParamsConfig? {
                return runCatching {
                    json.decodeFromString<LynxSchemaParamsConfig>(config)
                }.onFailure {
                    CJLogger.i("LynxSchemaParamsConfig", "getConfig parse error: ${it.message}")
                }.getOrNull()
            }

            return parseConfig(config).also {
                // A failed parse is cached as null, so the same bad string is not decoded and
                // logged again.
                cache = Cache(config, it)
            }
        }

        data class Cache(val str: String, val cfg: LynxSchemaParamsConfig?)

        private val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            allowTrailingComma = true
            allowComments = true
            /**
             * Tolerates unknown keys, comments and trailing commas. A null or invalid value for a
             * field with a default takes that default.
             */
            coerceInputValues = true
        }

        /**
         * Volatile so a cache set by one thread is visible to others.
         */
        @Volatile
        private var cache: Cache? = null
    }
}

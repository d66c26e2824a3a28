/*
 * Hands the SDK the host plugin's Gecko settings; a null config means the host gives none.
 */
package com.bytedance.caijing.sdk.infra.base.api.plugin.gecko

/** The Gecko settings of the host's plugin. Registered by the host when it has one. */
interface IPluginGecko {
    fun getGeckoConfig(): GeckoConfig?
}

/** Where offline resources live ([offlineDir]) and the access key [ak] they are fetched with. */
class GeckoConfig(val offlineDir: String?, val ak: String)

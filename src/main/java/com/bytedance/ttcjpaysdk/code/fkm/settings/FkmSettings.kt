/*
 * Reads the setting's raw JSON from the SDK settings manager on every call and parses it with Gson
 * into Settings. A missing or unparsable setting gives all defaults.
 */
package com.bytedance.ttcjpaysdk.code.fkm.settings

import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil

/** The pay-code module's settings: the object setting "cjpay_fkm_settings"; absent fields keep their defaults. */
object FkmSettings {
    const val SETTINGS_KEY = "cjpay_fkm_settings"

    /**
     * Field names are the JSON keys, hence the snake case.
     */
    class HomeUiConfig {
        /** Whether the pay-code page shows the payee-code entry. */
        var show_skm_entry: Boolean = false
    }

    class Settings {
        var home_ui_config: HomeUiConfig = HomeUiConfig()
    }

    @JvmStatic
    fun getSettings(): Settings {
        val settings = GsonUtil.fromJson(CJPaySettingsManager.getInstance().getSettingsInfo(SETTINGS_KEY), Settings::class.java) ?: Settings()
        // Gson leaves a field absent from the JSON null, whatever Kotlin says.
        @Suppress("SENSELESS_COMPARISON")
        if (settings.home_ui_config == null) settings.home_ui_config = HomeUiConfig()
        // Callers always get a non-null home_ui_config.
        return settings
    }
}

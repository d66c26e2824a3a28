/*
 * Reads SDK settings and AB experiment values for the KMP pages through the SDK's own managers.
 */
package com.android.ttcjpaysdk.kmp.base.settings

import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentUtils

/** The KMP pages' view of the SDK settings: the raw text of a setting, "" when absent. */
object CJSettings {
    /**
     * Passes the key straight to CJPaySettingsManager.
     */
    fun get(key: String): String = CJPaySettingsManager.getInstance().getSettingsInfo(key)
}

/** AB experiment values as the KMP pages read them. */
interface IKmpCJSettingService {
    /** The group value of experiment [key], or null when the experiment is not set. */
    fun getAbValue(key: String): String?
}

/** Answers AB values from the SDK's experiment settings. */
class KmpCJSettingService : IKmpCJSettingService {
    /**
     * An experiment explicitly set to "" cannot be told apart from an absent one: both come back
     * null.
     */
    override fun getAbValue(key: String): String? =
        CJPayABExperimentUtils.getABValueFromSettings(key, String::class.java, "").ifEmpty { null }
}

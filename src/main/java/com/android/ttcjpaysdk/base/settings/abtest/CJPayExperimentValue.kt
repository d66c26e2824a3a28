/*
 * Wraps one experiment so callers read it through value(withExposure). The read always goes
 * through CJPayABExperimentUtils.getABValueFromSettings. When asked, exposure is recorded after
 * the read, and only once per key per process.
 */
package com.android.ttcjpaysdk.base.settings.abtest

/**
 * One AB experiment: its value is the setting [key] read as [returnType], or [defaultValue] when
 * the setting is absent or of another type.
 */
class CJPayExperimentValue<T>(
    val key: String,
    val returnType: Class<T>,
    val defaultValue: T,
) {
    /** The experiment's value; [withExposure] also records that the user met the experiment. */
    fun value(withExposure: Boolean): T {
        val value = CJPayABExperimentUtils.getABValueFromSettings(key, returnType, defaultValue)
        if (withExposure) CJPayABExperimentUtils.exposeExperiment(key)
        return value
    }
}

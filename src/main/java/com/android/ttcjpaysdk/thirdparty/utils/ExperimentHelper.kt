/*
 * Reads AB values from settings and turns them into booleans for the counters.
 */
package com.android.ttcjpaysdk.thirdparty.utils

import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentUtils

/** The AB experiments the counters branch on. */
object ExperimentHelper {
    /**
     * Whether bind card runs on the Lynx page (experiment "cjpay_lynx_bind_card", "1" on). [report]
     * gets whether the value was missing and the value read.
     */
    @JvmStatic
    fun isLynxBindCardEnabled(report: ((isValueNullOrEmpty: Boolean, abTestValue: Boolean) -> Unit)? = null): Boolean {
        val value = CJPayABExperimentUtils.getABValueFromSettings("cjpay_lynx_bind_card", String::class.java, "")
        // Only the exact text "1" enables it; a missing value, an empty value or any other value
        // gives false.
        val enabled = value == "1"
        report?.invoke(value.isNullOrEmpty(), enabled)
        return enabled
    }
}

/*
 * Implements Pitaya's ClientDecisionCallback so decision scripts can read and write strings in the
 * SDK's shared preferences and read A/B experiment values. Empty keys never reach storage: reads
 * return the default and writes are dropped.
 */
package com.android.ttcjpaysdk.clientdecision

import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentUtils
import com.android.ttcjpaysdk.base.settings.abtest.CJPayExperimentValue
import com.android.ttcjpaysdk.base.utils.CJPaySharedPrefUtils
import com.bytedance.caijing.sdk.infra.base.api.pitaya.ClientDecisionCallback

class CJPayPitayaClientDecisionCallback : ClientDecisionCallback {
    /**
     * The trailing elvis also returns defaultValue if getStr yields null.
     */
    override fun storeStringRead(key: String, defaultValue: String): String =
        key.takeUnless { it.isNullOrEmpty() }?.let {
            CJPaySharedPrefUtils.getStr(it, defaultValue)
        } ?: defaultValue


    override fun storeStringWrite(key: String, value: String) {
        if (key.isNotEmpty()) {
            CJPaySharedPrefUtils.singlePutStr(key, value)
        }
    }

    /**
     * Reads the experiment value as a String with "" as default, passing false to value(). It then
     * records an exposure for the key on every call.
     */
    override fun getABTestValAndExposure(abSettingKey: String): String =
        (CJPayExperimentValue(key = abSettingKey, returnType = String::class.java, defaultValue = "").value(false) as String)
                .also {
                    CJPayABExperimentUtils.exposeExperiment(
                            abSettingKey
                    )
                }

}

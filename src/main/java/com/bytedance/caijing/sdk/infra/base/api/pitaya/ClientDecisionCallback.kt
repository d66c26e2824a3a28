/*
 * Lets the decision engine read and write string values by key, with a default returned on read,
 * and fetch A/B values while recording their exposure.
 */
package com.bytedance.caijing.sdk.infra.base.api.pitaya

/** What the decision engine asks of the SDK: a small key-value store and A/B values. */
interface ClientDecisionCallback {
    fun storeStringRead(key: String, defaultValue: String): String

    fun storeStringWrite(key: String, value: String)

    /** The A/B value of [abSettingKey], marking the experiment as seen. */
    fun getABTestValAndExposure(abSettingKey: String): String
}

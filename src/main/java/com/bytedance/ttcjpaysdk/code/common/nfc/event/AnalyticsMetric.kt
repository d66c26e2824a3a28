/*
 * Each key is the param name under which NfcRedirectAnalytics stores that metric's elapsed time.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.event

/** The timed steps of an NFC redirect: the whole redirect, and the verify-token request (RDT). */
enum class AnalyticsMetric(val key: String) {
    TOTAL("total_time"),
    RDT("redirect_time")
}

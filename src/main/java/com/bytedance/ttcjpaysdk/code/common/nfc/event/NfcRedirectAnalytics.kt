/*
 * Collects one redirect's params in a thread-safe map, times them from construction, and reports
 * them as one event.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.event

import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import com.bytedance.ttcjpaysdk.code.common.util.TimeUse
import java.util.concurrent.ConcurrentHashMap

/**
 * The measures of one NFC redirect: [LIZ] puts a param, [LIZIZ] records how long a metric took since
 * the redirect began, [report] sends all of them as one event.
 */
class NfcRedirectAnalytics(private val startTime: Long = TimeUse.now()) {
    val params = ConcurrentHashMap<String, Any>()

    fun LIZ(key: String, value: Any) {
        params[key] = value
    }

    fun LIZIZ(metric: AnalyticsMetric) {
        params[metric.key] = TimeUse.since(startTime)
    }

    fun report(result: String) {
        // report always overwrites total_time and result and sends a HashMap copy, so later puts
        // don't change a sent event; each call sends another event.
        LIZIZ(AnalyticsMetric.TOTAL)
        LIZ("result", result)
        CJReporter.reportEvent(null, "wallet_rd_nfc_redirect", HashMap<String, Any?>(params))
    }
}

/*
 * Sends one attribution event per merchant id per process. A concurrent set records the ids
 * already reported, and its add both checks and inserts, so two threads reporting the same
 * merchant at once report it once.
 */
package com.android.ttcjpaysdk.base

import com.bytedance.caijing.sdk.infra.base.event.CJReporter
import java.util.concurrent.ConcurrentHashMap

/**
 * The app-download attribution report: the first payment with a merchant in this process tells the
 * tracking that the pay came through that merchant (event `wallet_rd_download_attribution`); later
 * payments with the same merchant are not reported again.
 */
object CJPayDownloadAttributionReport {
    private val reported = ConcurrentHashMap.newKeySet<String>()

    @JvmStatic
    fun report(merchantId: String?) {
        // A null or empty merchant id is neither reported nor recorded.
        if (merchantId.isNullOrEmpty() || !reported.add(merchantId)) return
        CJReporter.reportBizEvent(null, "wallet_rd_download_attribution", mapOf("merchant_id" to merchantId))
    }
}

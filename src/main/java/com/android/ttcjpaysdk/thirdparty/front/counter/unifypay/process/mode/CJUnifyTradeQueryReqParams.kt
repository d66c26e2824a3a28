/*
 * Implemented by VerifyQueryParamsProvider; getQueryIntervalSeconds also sets the live heart's
 * delay between queries.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode

import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo

/** What a trade query sends, read when each query goes out. */
interface CJUnifyTradeQueryReqParams {
    fun getAppId(): String
    fun getMerchantId(): String
    fun getProcessInfo(): CJPayProcessInfo
    fun getIntegratedProcessInfo(): String
    fun getTradeNo(): String
    fun getQueryIntervalSeconds(): Int
    /** The query's API method. */
    fun getQueryPath(): String
}

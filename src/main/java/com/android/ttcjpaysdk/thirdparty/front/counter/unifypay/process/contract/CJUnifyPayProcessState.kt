/*
 * Progress events passed to onStateChange; the double check ends in either its SUCCESS or its
 * FAILED value.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

/** The steps of one unified pay attempt, reported as they start and end. */
enum class CJUnifyPayProcessState {
    TRADE_CONFIRM_START,
    TRADE_CONFIRM_END,
    TRADE_QUERY_START,
    TRADE_QUERY_END,
    DOUBLE_CHECK_START,
    DOUBLE_CHECK_SUCCESS,
    DOUBLE_CHECK_FAILED
}

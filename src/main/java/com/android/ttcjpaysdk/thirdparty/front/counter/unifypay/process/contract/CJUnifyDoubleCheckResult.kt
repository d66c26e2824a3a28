/*
 * Passed to onDoubleCheckFail and to the page's onDoubleCheckResult.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

/** How a risk double check ended when it did not pass. */
enum class CJUnifyDoubleCheckResult {
    CANCEL,
    BLOCK,
    SELECT_OTHER_PAYMENT_METHOD,
    FAIL
}

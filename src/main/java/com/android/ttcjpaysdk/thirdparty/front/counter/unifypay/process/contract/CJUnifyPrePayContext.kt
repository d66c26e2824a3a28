/*
 * Passed with a double-check result so the page knows which flow to resume.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

/** Where a result comes from: the normal pay process, or a pre-pay step (bind card, activation...). */
enum class CJUnifyPrePayContext {
    NORMAL,
    PRE_PAY
}

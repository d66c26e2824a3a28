/*
 * The page's next move after a pre-pay step, sent through CJUnifyPrePayCallback. The wrapper's
 * bind-card and credit-pay callbacks use SUCCESS_AND_PAY, the two SUCCESS reload codes,
 * FAILED_BUT_KEEP, FAILED_TO_EXPAND and CANCEL.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

/** What the page does after a pre-pay step. */
enum class CJUnifyPreProcessCode {
    /** The step succeeded: confirm the trade now (with its token when it gave one). */
    SUCCESS_AND_PAY,
    /** The step succeeded and the trade is confirmed without a further step. */
    SUCCESS_AND_ONLY_PAY,
    /** The step succeeded: verify (e.g. the password) before confirming. */
    SUCCESS_AND_VERIFY,
    /** The step succeeded but can't pay: reload the order, keep the page. */
    SUCCESS_AND_RELOAD_BUT_KEEP,
    /** The step succeeded but can't pay: reload and show the method list. */
    SUCCESS_AND_RELOAD_TO_EXPAND,
    RELOAD_AND_NOT_SILENT,
    FAILED_BUT_KEEP,
    FAILED_TO_EXPAND,
    FAILED_AND_RELOAD_TO_EXPAND,
    CANCEL,
    CLOSE_CASHIER,
    SHOW_LOADING,
    HIDE_LOADING
}

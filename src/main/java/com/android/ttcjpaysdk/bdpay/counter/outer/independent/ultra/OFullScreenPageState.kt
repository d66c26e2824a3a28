/*
 * Holds the full-screen counter's state in mutable fields that callers read and write directly;
 * the checkout answer can be swapped through counterResponse.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent.ultra

import com.android.ttcjpaysdk.thirdparty.data.CJPayCheckoutCounterResponseBean

/**
 * The full-screen counter's state: the counter answer, the method it pays with, whether the user
 * acted on the retain dialog and whether their choice there changed the method.
 */
class OFullScreenPageState(var counterResponse: CJPayCheckoutCounterResponseBean) {
    var payMethodTuple: OPayMethodTuple? = null
    var userInteracted: Boolean = false
    var choiceChanged: Boolean = false

    /**
     * Reads counterResponse on every access, so it always follows the latest assignment rather
     * than the bean given to the constructor.
     */
    val responseBean: CJPayCheckoutCounterResponseBean get() = counterResponse
}

/*
 * A plain enum with no fields; each value gets its effect only from the code that switches on it.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

/** The native retain dialog the home page falls back to: leave the cashier, or go back to the previous state. */
enum class RetainType {
    RETAIN_NATIVE,
    RETAIN_NATIVE_PREVIOUS_PAGE,
}

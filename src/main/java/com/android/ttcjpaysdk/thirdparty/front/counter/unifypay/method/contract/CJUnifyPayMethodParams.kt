/*
 * Implemented by the page that hosts the method list; the method module calls isExpandState at tap
 * time to fill its is_expand event param.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.contract

/** What the method list asks its page about the page's state. */
interface CJUnifyPayMethodParams {
    fun isExpandState(): Boolean

    fun isFrontHomepageState(): Boolean

    /** The cashier is a page of its own, not embedded in a host's view. */
    fun isStandalonePage(): Boolean

    fun isMethodAreaVisible(): Boolean
}

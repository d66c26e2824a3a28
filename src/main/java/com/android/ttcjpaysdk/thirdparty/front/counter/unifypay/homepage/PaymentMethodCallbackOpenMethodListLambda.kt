/*
 * Implements Function0 by delegating to a lambda that opens the method list. The lambda sets the
 * homepage to the expanded state, dispatches it, and then expands the list.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import kotlin.jvm.functions.Function0

class PaymentMethodCallbackOpenMethodListLambda(private val wrapper: CJUnifyPayHomePageWrapper) :
    Function0<Unit> by {
        wrapper.updateHomepageState(UnifyPayHomepageState.EXPAND_STATE, false)
        wrapper.dispatchHomepageState(null)
        wrapper.expandMethodList()
    } {
}

/*
 * Fetches one string resource through the wrapper's activity each time it is invoked and returns
 * it as an untyped value.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher

class CJUnifyPayHomePageWrapperprocessButtonInfo11(
    val wrapper: CJUnifyPayHomePageWrapper
) : Function0<Any?> {

    override fun invoke(): Any? {
        return CJResourceFetcher.getString(wrapper.activity, 1174930009)
    }
}

/*
 * Supplies a button label on demand by fetching one fixed string resource through the wrapper's
 * activity, again on every invocation.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.bytedance.caijing.sdk.infra.base.compat.CJResourceFetcher

class ButtonTextProvider(private val wrapper: CJUnifyPayHomePageWrapperV2): () -> String {

    override fun invoke(): String {
        return CJResourceFetcher.getString(wrapper.activity,
            1174930009)
    }

}

/*
 * Deferred action that makes the wrapper re-run its homepage state handling with the extra JSON
 * captured at construction, which may be null.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import org.json.JSONObject

class PreVerifyStrategyRefresh(private val wrapper: CJUnifyPayHomePageWrapperV2,
                               private val extraData: JSONObject?) : () -> Unit {

    override fun invoke() {
        wrapper.handleHomepageState(extraData)
    }
}

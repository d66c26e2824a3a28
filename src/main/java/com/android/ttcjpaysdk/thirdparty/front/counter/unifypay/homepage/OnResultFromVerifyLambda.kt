/*
 * Holds verify result data, which may be null, together with the pay params, and passes both to
 * the wrapper's handleVerifyResult when invoked.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import kotlin.jvm.functions.Function0

import org.json.JSONObject

class OnResultFromVerifyLambda(
    private val wrapper: CJUnifyPayHomePageWrapper,
    private val data: JSONObject?,
    private val payParams: JSONObject,
) : Function0<Unit> {
    override fun invoke() {
        wrapper.handleVerifyResult(data, payParams)
    }
}

/*
 * Function object that hands the stored verify result data and pay params to the wrapper when
 * invoked.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import org.json.JSONObject

class VerifyResultAction(private val wrapper: CJUnifyPayHomePageWrapperV2, private val data: JSONObject, private val payParams: JSONObject) : () -> Unit {
  override fun invoke() {
    wrapper.handleVerifyResult(data, payParams)
  }
}

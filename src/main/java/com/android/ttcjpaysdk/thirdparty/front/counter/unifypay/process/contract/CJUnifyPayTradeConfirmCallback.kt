/*
 * Answer of one trade confirm request: either a response, which may be null, or a failure code and
 * message.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp

interface CJUnifyPayTradeConfirmCallback {
    fun onResponse(response: ICJUnifyPayTradeConfirmResp?)

    fun onFailure(code: String?, msg: String?)
}

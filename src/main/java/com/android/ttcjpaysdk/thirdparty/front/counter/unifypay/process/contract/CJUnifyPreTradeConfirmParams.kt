package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

import org.json.JSONObject

/** What a pre-pay step gives the trade confirm: its token, the kind of step and the step's result. */
class CJUnifyPreTradeConfirmParams(
    val token: String? = null,
    val processType: String? = null,
    val processInfo: JSONObject? = null,
)

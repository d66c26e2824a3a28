/*
 * The page's side of the unified pay process: state changes, the confirm's answer, the final
 * result and early ends all arrive here. None of the methods has a body, so every implementer
 * handles each one, or delegates it.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeConfirmResp

/** What the unified pay process tells its page. */
interface CJUnifyPayProcessCallback {
    fun onStateChange(state: CJUnifyPayProcessState)

    /** The trade's final result: 0 success, 101 network timeout, 102 failed, 103 timed out. */
    fun onPayResult(code: Int, extras: Map<String, String>?)

    /**
     * The confirm answered: [code] is the cashier result code, [isQuery] whether a query or double
     * check now runs, [sessionParams] the params kept for a confirm again (button action 11).
     */
    fun onQueryEnd(code: String? = null, resp: Any? = null, isQuery: Boolean = false, sessionParams: CJUnifyPayProcessParams? = null)

    /** The process ended without a result: no request was possible, or the request failed ([code]). */
    fun onProcessFinish(code: String? = null, resp: ICJUnifyPayTradeConfirmResp? = null)

    /**
     * context tells whether the double check came from the normal process or from a pre-pay step;
     * msg may be null.
     */
    fun onDoubleCheckResult(result: CJUnifyDoubleCheckResult, msg: String?, resp: ICJUnifyPayTradeConfirmResp?, context: CJUnifyPrePayContext)

    /** A retry after the double check had nothing to send. */
    fun onProcessFail()
}

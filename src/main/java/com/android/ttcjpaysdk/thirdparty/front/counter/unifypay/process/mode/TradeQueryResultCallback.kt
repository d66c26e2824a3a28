/*
 * Filters each query answer before the mode sees it. An answer is pending when it is null, or when
 * it succeeded with status "PROCESSING". For a pending answer the mode's tryFinish decides whether
 * to keep waiting; an answer that is not waited on stops the heart before onQueryResult.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeQueryResp

/**
 * One query's answer: a trade still processing (or no answer) waits for the next query while any
 * are left; any other answer, or the last one, ends the polling and goes to the mode's callback.
 */
class TradeQueryResultCallback(private val mode: CJUnifyTradeQueryMode) : CJUnifyPayAdapterProxy.ICJUnifyPayTradeQueryResultCallback {
    override fun onResult(resp: ICJUnifyPayTradeQueryResp?) {
        val heart = mode.liveHeart ?: return
        // Answers that arrive after stop, or after the mode dropped its heart, are dropped here.
        if (!heart.isStarted.get()) return
        val pending = resp == null || (resp.isSuccess && resp.tradeStatus == "PROCESSING")
        if (pending && !mode.tryFinish()) return
        heart.stop()
        mode.onQueryResult(resp)
    }
}

/*
 * Wraps a trade-status poll by building a CJUnifyTradeQueryLiveHeart and giving it a
 * TradeQueryResultCallback made from this instance. After each attempt, tryFinish decides whether
 * polling stops or the next run is scheduled. Each result is passed on to the optional
 * UnifyQueryResultCallBack.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.ICJUnifyPayTradeQueryResp

class CJUnifyTradeQueryMode(verifyParams: CJUnifyTradeQueryReqParams, callback: UnifyQueryResultCallBack?, adapterProxy: CJUnifyPayAdapterProxy?) {
    val adapterProxy: CJUnifyPayAdapterProxy? = adapterProxy
    val resultCallBack: UnifyQueryResultCallBack? = callback
    val liveHeart: CJUnifyTradeQueryLiveHeart? = CJUnifyTradeQueryLiveHeart(verifyParams, TradeQueryResultCallback(this), adapterProxy)
    interface UnifyQueryResultCallBack {
        fun onQueryResult(result: ICJUnifyPayTradeQueryResp?)
    }
    /**
     * Returns true and stops the heartbeat once queryTimes reaches maxQueryTimes (for example 3 of
     * 3). Otherwise it clears isQuerying and, if the heartbeat is still started, reposts it as a
     * runnable after intervalMillis and returns false. With no liveHeart it just returns false and
     * schedules nothing.
     */
    fun tryFinish(): Boolean {
        if (this.liveHeart?.let { it.queryTimes >= it.maxQueryTimes } == true) {
            this.liveHeart?.stop()
            return true
        }

        this.liveHeart?.let {
            // The flag is reset on every non-final path, even when no repost follows because the
            // heartbeat was stopped.
            it.isQuerying = false

            // schedule the next poll while the query limit isn't reached
            if (it.isStarted.get() && it.queryTimes < it.maxQueryTimes) {
                it.handler.postDelayed(it, it.intervalMillis)
            }
        }

        return false
    }
    fun onQueryResult(result: ICJUnifyPayTradeQueryResp?) {
        this.resultCallBack?.onQueryResult(result)
    }
}

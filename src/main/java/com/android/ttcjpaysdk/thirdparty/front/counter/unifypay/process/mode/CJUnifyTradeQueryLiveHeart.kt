/*
 * Drives the trade-status polling through a Handler on the main looper. startHeartbeat resets the
 * count and posts the first run, each run sends one query through the adapter proxy, and stop
 * cancels any pending run. isStarted gates both run and TradeQueryResultCallback, so an answer
 * that arrives after stop is ignored.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode

import android.os.Handler
import android.os.Looper
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Polls the trade's state: each run sends one query, and the next run is scheduled (by
 * [CJUnifyTradeQueryMode.tryFinish]) only after its answer is handled, at most [maxQueryTimes]
 * queries, [intervalMillis] apart.
 */
class CJUnifyTradeQueryLiveHeart(
    private val params: CJUnifyTradeQueryReqParams,
    private val callback: CJUnifyPayAdapterProxy.ICJUnifyPayTradeQueryResultCallback,
    private val adapterProxy: CJUnifyPayAdapterProxy?,
) : Runnable {
    val handler = Handler(Looper.getMainLooper())
    val isStarted = AtomicBoolean(false)
    @Volatile
    var isQuerying = false
    var queryTimes = 0
    var maxQueryTimes = MAX_QUERY_TIMES
    /**
     * For example, an interval of 5 gives 5000 ms, and 0 or a negative value gives 1000 ms.
     */
    val intervalMillis: Long get() = params.getQueryIntervalSeconds().coerceAtLeast(1) * 1000L

    /** Starts polling now, from the first query. */
    fun startHeartbeat() {
        // Removes any pending run first, so a restart does not leave two runs scheduled.
        handler.removeCallbacks(this)
        queryTimes = 0
        isQuerying = false
        isStarted.set(true)
        handler.post(this)
    }

    fun stop() {
        isStarted.set(false)
        handler.removeCallbacks(this)
    }

    override fun run() {
        if (!isStarted.get() || isQuerying) return
        val proxy = adapterProxy ?: run {
            // No adapter to query through: the answer is "no answer".
            stop()
            // Called with null, which the result callback treats as no answer; stop has already
            // cleared isStarted.
            callback.onResult(null)
            return
        }
        isQuerying = true
        queryTimes++
        CJLogger.i(TAG, "query $queryTimes/$maxQueryTimes trade ${params.getTradeNo()}")
        proxy.doTradeQuery(params, callback)
    }

    companion object {
        private const val TAG = "CJUnifyTradeQueryLiveHeart"
        const val MAX_QUERY_TIMES = 3
    }
}

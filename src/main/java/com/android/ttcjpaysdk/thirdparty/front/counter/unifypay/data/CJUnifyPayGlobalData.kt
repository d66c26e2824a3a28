/*
 * Holds what the parts of one cashier session share, plus a process-wide registry of sessions by
 * id. put hands out increasing ids starting at 1, so 0 is never a session id; an entry stays in
 * the concurrent map until remove is called with its id. getData and get look up the same map.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * What all parts of one unified cashier session share, kept under the session's id: the adapter,
 * the host, and the latest render info and pre-trade create answer.
 */
class CJUnifyPayGlobalData(
    val adapterProxy: CJUnifyPayAdapterProxy?,
    var hostInfo: CJPayHostInfo?,
    var renderInfo: UnifyCashierRenderInfo?,
) {
    /**
     * Null until a pre-trade create answer is stored here.
     */
    var tradeCreateResp: ICJUnifyPayTradeCreateResp? = null
    /** The session's business params that the home page's events carry. */
    var businessParams: CJUnifyPayBusinessParams? = CJUnifyPayBusinessParams()

    /**
     * Closes the cashier (from [activity]) with result [code], 104 when it is no number; [msg] is
     * toasted first when [useToast]. [tradeCreatingOrNull]: a pre-trade create may still be on its way.
     */
    fun closePage(activity: Activity, msg: String, code: String, useToast: Boolean, tradeCreatingOrNull: Boolean) {
        // The toast shows before the result is reported, and only when asked for with a non-empty
        // message.
        if (useToast && msg.isNotEmpty()) CJPayBasicUtils.displayToast(activity, msg)
        // A code that isn't an integer, such as "abc" or "", becomes 104 while "0" stays 0; with
        // no adapter nothing is reported.
        adapterProxy?.onPaymentFinished(code.toIntOrNull() ?: 104, null)
    }

    companion object {
        private val nextId = AtomicLong(1)

        @JvmStatic
        val globalDataMap = ConcurrentHashMap<Long, CJUnifyPayGlobalData>()

        /** Keeps [data] for a new session and gives the session's id. */
        @JvmStatic
        fun put(data: CJUnifyPayGlobalData): Long {
            // getAndIncrement answers the value before the increment: the first put gets 1, the
            // next 2, and ids are never reused.
            val id = nextId.getAndIncrement()
            globalDataMap[id] = data
            return id
        }

        @JvmStatic
        fun getData(id: Long): CJUnifyPayGlobalData? = globalDataMap[id]

        @JvmStatic
        operator fun get(id: Long): CJUnifyPayGlobalData? = globalDataMap[id]

        @JvmStatic
        fun remove(id: Long) {
            globalDataMap.remove(id)
        }
    }
}

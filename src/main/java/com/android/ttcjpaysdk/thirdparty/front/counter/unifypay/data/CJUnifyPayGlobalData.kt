package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data

import com.android.ttcjpaysdk.base.CJPayHostInfo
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
    var tradeCreateResp: ICJUnifyPayTradeCreateResp? = null
    /** The session's business params that the home page's events carry. */
    var businessParams: CJUnifyPayBusinessParams? = CJUnifyPayBusinessParams()

    companion object {
        private val nextId = AtomicLong(1)

        @JvmStatic
        val globalDataMap = ConcurrentHashMap<Long, CJUnifyPayGlobalData>()

        /** Keeps [data] for a new session and gives the session's id. */
        @JvmStatic
        fun put(data: CJUnifyPayGlobalData): Long {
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

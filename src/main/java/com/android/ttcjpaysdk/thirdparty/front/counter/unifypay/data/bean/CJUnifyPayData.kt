/*
 * Holds the host info, render info and trade-create response for one unify pay session, plus a
 * process-wide map of such holders keyed by instance id. Entries are put straight into instances
 * and read back through getInstance.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.bean

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.thirdparty.data.CJUnifyPayTradeCreateResponseBean
import com.android.ttcjpaysdk.thirdparty.data.unifypay.UnifyCashierRenderInfo

class CJUnifyPayData {
    @JvmField
    var hostInfo: CJPayHostInfo? = null

    @JvmField
    var renderInfo: UnifyCashierRenderInfo? = null

    @JvmField
    var counterResponseData: CJUnifyPayTradeCreateResponseBean? = null

    companion object {

        // Pay data kept per instance id
        val instances: LinkedHashMap<Long, CJUnifyPayData> = LinkedHashMap()

        /**
         * Returns null both for a null id and for an id with no entry, so callers cannot tell
         * those two cases apart.
         */
        fun getInstance(instanceId: Long?): CJUnifyPayData? {
            if (instanceId == null) {
                return null
            }
            return instances[instanceId]
        }
    }
}

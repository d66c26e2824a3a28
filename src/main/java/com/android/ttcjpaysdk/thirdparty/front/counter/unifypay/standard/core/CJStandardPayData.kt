/*
 * A plain holder shared by a standard pay process. payFlowData and globalData are fixed at
 * construction, while methodTuple changes with each payment. hostInfo is read from globalData on
 * every access, so it is null whenever globalData is.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.standard.core

import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.dypay.bean.DyPayData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayGlobalData
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

/**
 * The data one standard pay process works on: the pay flow's data, the cashier session's global
 * data, and the method the running payment uses.
 */
class CJStandardPayData(val payFlowData: DyPayData, val globalData: CJUnifyPayGlobalData?) {
    /** The method of the payment in progress; null before the first payment starts. */
    var methodTuple: CJUnifyPayMethodTuple? = null

    val hostInfo: CJPayHostInfo?
        get() = globalData?.hostInfo
}

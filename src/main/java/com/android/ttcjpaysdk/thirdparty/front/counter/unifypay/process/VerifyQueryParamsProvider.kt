/*
 * Supplies each trade query's request fields by reading the wrapper's state at call time. A new
 * confirm answer or new process params therefore change the next query without rebuilding this
 * object. A missing value becomes an empty string.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.mode.CJUnifyTradeQueryReqParams

/**
 * The trade query's params, read from the wrapper's current attempt each time: the latest confirm
 * answer's process info (else the order's), and the order's ids.
 */
class VerifyQueryParamsProvider(private val wrapper: CJUnifyPayWrapper) : CJUnifyTradeQueryReqParams {
    override fun getAppId(): String = wrapper.processParams?.getAppId() ?: ""

    override fun getMerchantId(): String = wrapper.processParams?.getMerchantId() ?: ""

    override fun getProcessInfo(): CJPayProcessInfo =
        wrapper.tradeConfirmResp?.unifyCashierResult?.process_info ?: wrapper.processParams?.getProcessInfo() ?: CJPayProcessInfo()

    override fun getIntegratedProcessInfo(): String = wrapper.processParams?.process ?: ""

    override fun getTradeNo(): String = wrapper.processParams?.getTradeNo() ?: ""

    /**
     * Gives 5 seconds when the render info has no query_result_time_s; the live heart raises 0 or
     * less to 1 second.
     */
    override fun getQueryIntervalSeconds(): Int =
        wrapper.processParams?.responseData?.unify_cashier_render_info?.cashdesk_show_conf?.query_result_time_s ?: 5

    override fun getQueryPath(): String = CJUnifyPayAdapterProxy.TRADE_QUERY_METHOD
}

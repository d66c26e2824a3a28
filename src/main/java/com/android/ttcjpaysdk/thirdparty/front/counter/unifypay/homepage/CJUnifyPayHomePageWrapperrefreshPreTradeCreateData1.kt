/*
 * Wraps a trade-create callback for a pre-trade refresh. Each outcome goes first to the optional
 * outer callback and then to the wrapper's handleTradeCreateResponse, together with the refresh
 * model and its index. On failure the message is logged, and the wrapper receives a null response
 * with the failure flag set.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import com.bytedance.memoryx.StringBuilderCache

class CJUnifyPayHomePageWrapperrefreshPreTradeCreateData1(
    val callback: CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback?,
    val wrapper: CJUnifyPayHomePageWrapper,
    val model: CJUnifyRefreshPreTradeCreateModel,
    val index: Int
) : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {

    override fun onTradeCreateSuccess(resp: ICJUnifyPayTradeCreateResp?) {
        callback?.onTradeCreateSuccess(resp)
        // The outer callback runs before the wrapper handles the response; false marks this as the
        // success path.
        wrapper.handleTradeCreateResponse(resp, model, index, false)
    }

    override fun onTradeCreateFailure(code: String?, message: String?) {
        CJLogger.i(
            "CJUnifyPayHomePageWrapper",
            StringBuilderCache.release(StringBuilderCache.get().append("tradeCreateFailure message:").append(message))
        )
        callback?.onTradeCreateFailure(code, message)
        // The code is passed only to the outer callback; the wrapper gets no response and only the
        // failure flag.
        wrapper.handleTradeCreateResponse(null, model, index, true)
    }
}

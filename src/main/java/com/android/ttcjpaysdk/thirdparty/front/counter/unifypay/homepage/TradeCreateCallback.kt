/*
 * Wraps a trade-create callback so that the wrapper also handles every outcome. The optional outer
 * callback is notified first. Then the wrapper receives the response, the refresh model and the
 * index, with a final flag that is false on success and true on failure.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.android.ttcjpaysdk.integrated.counter.data.unifypay.ICJUnifyPayTradeCreateResp
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.adapter.CJUnifyPayAdapterProxy
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyRefreshPreTradeCreateModel
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class TradeCreateCallback(private val callback: CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback?,
                          private val wrapper: CJUnifyPayHomePageWrapperV2,
                          private val model: CJUnifyRefreshPreTradeCreateModel,
                          private val index: Int) : CJUnifyPayAdapterProxy.ICJUnifyPayTradeCreateCallback {

    override fun onSuccess(resp: ICJUnifyPayTradeCreateResp?) {
        callback?.onSuccess(resp)
        wrapper.handleTradeCreateResponse(resp, model, index, false)

    }

    override fun onFailure(code: String?, message: String?) {
        CJLogger.i("CJUnifyPayHomePageWrapperV2", "tradeCreateFailure message:$message")
        callback?.onFailure(code, message)
        // On failure the wrapper gets a null response, so the code and message reach only the log
        // and the outer callback.
        wrapper.handleTradeCreateResponse(null, model, index, true)

    }

}

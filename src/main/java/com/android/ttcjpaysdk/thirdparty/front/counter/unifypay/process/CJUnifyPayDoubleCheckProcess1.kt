/*
 * Handles the double-check outcome for a CJUnifyPayWrapper payment. A failure moves the wrapper's
 * process into DOUBLE_CHECK_FAILED. It then passes on the result, the message and the wrapper's
 * current trade confirm response, with the NORMAL pre-pay context. A success moves the process
 * into DOUBLE_CHECK_SUCCESS and attaches the double-check request to the wrapper's stored trade
 * confirm params. It then sets req_type to "16" and calls tradeConfirm with those params and a new
 * CJUnifyPayCertCallback. In both cases the state change is sent before the result or the confirm
 * call.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.base.service.CertSignParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayProcessState
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPrePayContext
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class CJUnifyPayDoubleCheckProcess1(private val wrapper: CJUnifyPayWrapper) : CJUnifyPayDoubleCheckProcess.IDoubleCheckCallback {

    override fun onDoubleCheckFail(result: CJUnifyDoubleCheckResult, msg: String?) {
        CJLogger.i(wrapper.TAG, "doubleCheckCallback onFail enum:${result}, msg:${msg}")
        wrapper.processCallback?.onStateChange(CJUnifyPayProcessState.DOUBLE_CHECK_FAILED)
        wrapper.processCallback?.onDoubleCheckResult(result, msg, wrapper.tradeConfirmResp, CJUnifyPrePayContext.NORMAL)
    }

    override fun onDoubleCheckSuccess(req: CJUnifyPayTradeConfirmBizContentParams.DoubleCheckReq, isCert: Boolean, certSignParams: CertSignParams?) {
        CJLogger.i(wrapper.TAG, "doubleCheckCallback onSuccess")
        val ttcjPayCertCallback = CJUnifyPayCertCallback()
        wrapper.processCallback?.onStateChange(CJUnifyPayProcessState.DOUBLE_CHECK_SUCCESS)
        // The stored params object is changed in place, so the double-check request and req_type
        // stay set on it after this call.
        wrapper.tradeConfirmParams?.setDouble_check_req(req)
        wrapper.tradeConfirmParams?.setReq_type("16")
        wrapper.tradeConfirmParams?.let {
            // isCert is passed on as isDySign, and certSignParams comes from the verify callback
            // as null unless the cert flow ran.
            wrapper.tradeConfirm(
                bizParams = it,
                isDySign = isCert,
                certSignParams = certSignParams,
                iCertCallback = ttcjPayCertCallback
            )
        } ?: kotlin.run {
            // No confirm params to retry with: report the failure using the callback's defaults
            wrapper.processCallback?.onProcessFail()
        }
    }
}

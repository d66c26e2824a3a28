/*
 * Receives the cert-sign result from the verify service, then either resends the trade confirm
 * with the signature or ends the confirm as a failure. On success it calls the cert callback's
 * showLoading, then the wrapper's requestTradeConfirm with the stored params and JSON. On failure
 * it reactivates the payment context and reports the sign's code through the confirm callback.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.base.service.CertSignParams
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.utils.CJPayCertSignUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.CJUnifyPayProcessParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyPayTradeConfirmCallback
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import org.json.JSONObject

/**
 * The certificate sign before a confirm: when it succeeds the confirm goes out with the signature
 * (part_cosign_data) and the signing certificate (sign_factor_id); otherwise the confirm fails with
 * the sign's code.
 */
class TradeConfirmSignCallback(
    private val certCallback: CJUnifyPayWrapper.ICertCallback?,
    private val wrapper: CJUnifyPayWrapper,
    private val certSignParams: CertSignParams?,
    private val params: CJUnifyPayProcessParams,
    private val jsonObject: JSONObject,
    private val callback: CJUnifyPayTradeConfirmCallback,
    private val biz: String,
) : ICJPayDyVerifyService.IDyVerifyCallback {
    override fun onResult(code: Int, msg: String, curVerifyProduct: String, extra: String?) {
        CJLogger.i(wrapper.TAG, "certSign result $code")
        val signed = CJPayCertSignUtils.getCertData(extra)
        // A code of 0 with no cert data in extra still fails, and is reported as onFailure("0",
        // msg).
        if (code != 0 || signed == null) {
            wrapper.cjContext?.activatePayment()
            callback.onFailure(code.toString(), msg)
            return
        }
        certCallback?.showLoading()
        wrapper.requestTradeConfirm(params, jsonObject, callback, signed.signData, signed.certSn)
    }
}

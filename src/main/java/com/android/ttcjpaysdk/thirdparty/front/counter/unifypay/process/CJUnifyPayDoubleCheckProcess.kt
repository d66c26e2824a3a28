/*
 * Starts the risk double check that a trade confirm asked for, and hands its outcome to an
 * IDoubleCheckCallback. startCheck first checks the cashier answer's double_check_resp and whether
 * the verify service exists. If either is missing, it fails through the callback at once.
 * Otherwise it starts the service's verify with a CJUnifyPayDoubleCheckDyVerifyCallback, which
 * holds this process, the cert-sign flag and the answer. The callback is kept on the process, and
 * that process is what the verify callback receives.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import android.app.Activity
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.CertSignParams
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayCashierResultResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

/**
 * The risk double check a confirm may ask for (CD002501): the verify service verifies the user
 * with the answer's verify id and token, then the confirm goes again with the check's result.
 */
class CJUnifyPayDoubleCheckProcess(val context: Activity, val hostInfo: CJPayHostInfo?) {
    val tag = "CJUnifyPayDoubleCheckProcess"
    var doubleCheckCallback: IDoubleCheckCallback? = null

    interface IDoubleCheckCallback {
        fun onDoubleCheckFail(result: CJUnifyDoubleCheckResult, msg: String?)

        fun onDoubleCheckSuccess(req: CJUnifyPayTradeConfirmBizContentParams.DoubleCheckReq, isCert: Boolean, certSignParams: CertSignParams?)
    }

    /**
     * Verifies with the answer's double_check_resp; with no verify id and token, or no verify
     * service, the check fails at once.
     */
    fun startCheck(cashierResult: CJUnifyPayCashierResultResponseBean?, callback: IDoubleCheckCallback) {
        // Stored before any early return, so it is set even when the check fails at once.
        doubleCheckCallback = callback
        val resp = cashierResult?.double_check_resp
        // Empty counts as missing: a verifyId of "" fails with FAIL and the answer's msg, and no
        // verify is started.
        if (cashierResult == null || resp == null || resp.verifyId.isEmpty() || resp.verifyToken.isEmpty()) {
            callback.onDoubleCheckFail(CJUnifyDoubleCheckResult.FAIL, cashierResult?.msg)
            return
        }
        val service = CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)
        if (service == null) {
            // Here msg is null, unlike the missing-data case above, which passes the answer's own
            // msg.
            callback.onDoubleCheckFail(CJUnifyDoubleCheckResult.FAIL, null)
            return
        }
        CJLogger.i(tag, "double checkVm sdk service start")
        val config = CustomizedConfig()
        config.needMask = true
        // Certificate signing is asked for only by the exact value "1".
        service.startVerify(context, resp.verifyId, resp.verifyToken,
            CJUnifyPayDoubleCheckDyVerifyCallback(this, resp.needCertSign == "1", cashierResult), config)
    }
}

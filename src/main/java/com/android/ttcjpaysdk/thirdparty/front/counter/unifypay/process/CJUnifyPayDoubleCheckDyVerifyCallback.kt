/*
 * Turns the outcome of an identity verification run into a double-check result for a
 * CJUnifyPayDoubleCheckProcess. onResult takes the verify id and token from the cashier result,
 * then maps the result code. Code 0 builds a DoubleCheckReq and reports success. Codes 1, 4 and 5,
 * and any other code, report a failure with a matching CJUnifyDoubleCheckResult. Every outcome
 * goes out only through the process's doubleCheckCallback, so nothing is reported while that
 * callback is null.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.base.service.DyVerifyFlow
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckCallback
import com.android.ttcjpaysdk.base.utils.CJPayCertSignUtils
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req.CJUnifyPayTradeConfirmBizContentParams
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.response.CJUnifyPayCashierResultResponseBean
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process.contract.CJUnifyDoubleCheckResult
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class CJUnifyPayDoubleCheckDyVerifyCallback(private val process: CJUnifyPayDoubleCheckProcess, private val isCert: Boolean, private val cashierResult: CJUnifyPayCashierResultResponseBean) : ICJPayDyVerifyService.IDyVerifyCallback {
    override fun onResult(code: Int, msg: String, flow: String, certData: String?) {
        // When isCert is true, the flow string from the verifier is replaced by the cert flow, so
        // a success with isCert set always reads cert data.
        var localFlow = flow
        if (isCert) {
            localFlow = DyVerifyFlow.CERT.value
        }
        CJLogger.i(
            process.tag,
            "double checkVm sdk ======== result code: $code + msg: $msg")
        // Both values fall back to an empty string when double_check_resp or its field is null, so
        // the success request is still built without them.
        var verifyId = ""
        var verifyToken = ""
        cashierResult.double_check_resp?.let {
            verifyId = it.verifyId ?: ""
            verifyToken = it.verifyToken ?: ""
        }
        // For example, code 4 becomes BLOCK with no message, while an unlisted code such as 2
        // becomes FAIL and keeps the verifier's msg.
        when(code) {
            0 -> {
                val req = CJUnifyPayTradeConfirmBizContentParams.DoubleCheckReq().apply {
                    setVerifyId(verifyId)
                    setVerifyToken(verifyToken)
                }
                val isCertFlow = localFlow == DyVerifyFlow.CERT.value
                // Cert data is only read for the cert verify flow
                process.doubleCheckCallback?.onDoubleCheckSuccess(req,
                    isCertFlow,
                    if (isCertFlow) CJPayCertSignUtils.getCertData(certData) else null)
            }
            1 -> {
                process.doubleCheckCallback?.onDoubleCheckFail(
                    CJUnifyDoubleCheckResult.CANCEL, msg)
            }
            4 -> {
                process.doubleCheckCallback?.onDoubleCheckFail(
                    CJUnifyDoubleCheckResult.BLOCK, null)
            }
            5 -> {
                process.doubleCheckCallback?.onDoubleCheckFail(
                    CJUnifyDoubleCheckResult.SELECT_OTHER_PAYMENT_METHOD, null)
            }
            else -> {
                process.doubleCheckCallback?.onDoubleCheckFail(
                    CJUnifyDoubleCheckResult.FAIL, msg)
            }
        }
    }

    /**
     * Only logs the stage. The function argument is never invoked here.
     */
    override fun onFaceStage(stage: ICJPayFaceCheckCallback.FaceStage, function: () -> Unit) {
        CJLogger.i(
            process.tag,
            "double checkVm sdk ========face stage: ${stage.status}")
    }


}

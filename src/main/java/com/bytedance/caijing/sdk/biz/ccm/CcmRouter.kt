/*
 * Wraps the verify service's startVerify into three lambdas, so ride-code pages never handle the
 * service or its raw result codes.
 */
package com.bytedance.caijing.sdk.biz.ccm

import android.content.Context
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.bytedance.caijing.sdk.biz.ccm.cert.VerifyPara
import com.bytedance.caijing.sdk.biz.ccm.log.CcmLogger

/**
 * Opens the SDK's password check for the ride-code pages. Result code 0 is success (with the
 * verify extra), [CODE_CANCEL] the user's cancel; anything else, and a missing verify service or
 * verify id, is a failure with its code and message.
 */
object CcmRouter {
    private const val TAG = "CcmRouter"
    const val CODE_SUCCESS = 0
    const val CODE_CANCEL = 1
    /**
     * Used only for the local failure before the verify starts, kept apart from any code the
     * verify returns.
     */
    const val CODE_NO_SERVICE = -2

    @JvmStatic
    fun openVerify(
        context: Context?,
        verifyPara: VerifyPara?,
        onSuccess: (String) -> Unit,
        onCancel: () -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        val service = CJPayServiceManager.getInstance().getIService(ICJPayDyVerifyService::class.java)
        val verifyId = verifyPara?.verifyId
        // Both the service and the verify id are checked before starting, and onFail then runs at
        // once on the calling thread.
        if (service == null || verifyId.isNullOrEmpty()) {
            CcmLogger.e(TAG, "verify unavailable, service: ${service != null}, verifyId: $verifyId")
            onFail(CODE_NO_SERVICE, "verify unavailable")
            return
        }
        // A missing token is sent as an empty string.
        service.startVerify(context, verifyId, verifyPara.verifyToken.orEmpty(), object : ICJPayDyVerifyService.IDyVerifyCallback {
            override fun onResult(code: Int, msg: String, curVerifyProduct: String, extra: String?) {
                CcmLogger.i(TAG, "verify result: $code, $msg")
                when (code) {
                    // A null extra reaches onSuccess as an empty string.
                    CODE_SUCCESS -> onSuccess(extra.orEmpty())
                    CODE_CANCEL -> onCancel()
                    else -> onFail(code, msg)
                }
            }
        })
    }

    /**
     * Drops the success extra, and the user's cancel arrives as onVerifyPwdError rather than as a
     * failure.
     */
    @JvmStatic
    fun openVerifyPwd(
        context: Context?,
        para: VerifyPara?,
        onVerifyPwdSuccess: () -> Unit,
        onVerifyPwdError: () -> Unit,
        onVerifyPwdFail: (Int, String) -> Unit
    ) = openVerify(context, para, { onVerifyPwdSuccess() }, onVerifyPwdError, onVerifyPwdFail)
}

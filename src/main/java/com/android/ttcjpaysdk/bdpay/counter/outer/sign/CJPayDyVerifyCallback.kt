/*
 * Handles the outcome of a verification step. Only a result code equal to the first element of
 * DyVerifyResultCode.SUCCESS triggers the wrapper's success handling with its verifyScene. Every
 * result, successful or not, is then uploaded through the wrapper's logger.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.verify.constants.DyVerifyResultCode

class CJPayDyVerifyCallback(val wrapper: CJPaySignOnlyWrapper) : ICJPayDyVerifyService.IDyVerifyCallback {

    override fun onResult(
        verifyResultCode: Int,
        verifyMsg: String,
        curVerifyProduct: String,
        token: String?
    ) {
        val successCode: Int? = DyVerifyResultCode.SUCCESS.first
        if (verifyResultCode == successCode) {
            wrapper.onVerifySuccess(wrapper.verifyScene)
        }

        wrapper.logger.uploadVerifyResult(verifyResultCode.toString(), verifyMsg, verifyResultCode == successCode)
    }
}

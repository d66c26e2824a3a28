/*
 * Maps the verify service interface onto DyVerifyCenter. Verifies start a session there, while
 * certificate calls go straight to the store that init set, and fail when none is set.
 */
package com.android.ttcjpaysdk.verify

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.service.CustomizedConfig
import com.android.ttcjpaysdk.base.service.DyVerifyFlow
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService
import com.android.ttcjpaysdk.verify.base.DyVerifyCenter
import com.android.ttcjpaysdk.verify.constants.DyVerifyResultCode

/**
 * The SDK's verify service: verifies run in [DyVerifyCenter]; signing and certificate operations go
 * to the device's certificate store.
 */
class CJPayDyVerifyService : ICJPayDyVerifyService {
    override fun startVerify(
        context: Context?, verifyId: String, authToken: String,
        callback: ICJPayDyVerifyService.IDyVerifyCallback, customizedConfig: CustomizedConfig?
    ) = DyVerifyCenter.start(context, verifyId, authToken, callback, customizedConfig)

    override fun certSign(activity: Activity?, callback: ICJPayDyVerifyService.IDyVerifyCallback) {
        val store = DyVerifyCenter.certStore
        // With no store, the caller still gets exactly one answer: the fail code, the CERT flow
        // value and no extra.
        if (store == null) {
            callback.onResult(DyVerifyResultCode.CJ_PAY_DY_VERIFY_FAIL.first, "no certificate store", DyVerifyFlow.CERT.value, null)
        } else {
            store.certSign(activity, callback)
        }
    }

    override fun certOperate(context: Context?, input: IJSBParams, output: JSBBaseOutput) {
        // fail runs only when the store is null: once the store is called, the safe call yields
        // Unit, which is not null.
        DyVerifyCenter.certStore?.certOperate(context, input, output) ?: output.fail("no certificate store")
    }
}

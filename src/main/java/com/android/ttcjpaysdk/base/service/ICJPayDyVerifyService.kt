/*
 * Entry point of the risk-verify flow. startVerify verifies a verify id with an auth token,
 * certSign signs with the user's certificate, and certOperate answers certificate requests from
 * the bridge. The first two report through IDyVerifyCallback, and certOperate writes to the bridge
 * output.
 */
package com.android.ttcjpaysdk.base.service

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput

/** The risk-verify (password, SMS, face, certificate...) flow. */
interface ICJPayDyVerifyService {

    /**
     * onFaceStage has an empty default body, so an implementer overrides it only to follow the
     * face-check stages.
     */
    interface IDyVerifyCallback {
        /** [curVerifyProduct] is the [DyVerifyFlow.value] the user finished with. */
        fun onResult(code: Int, msg: String, curVerifyProduct: String, extra: String?)

        /** Face-check stages while the flow runs; nothing to do by default. */
        fun onFaceStage(stage: ICJPayFaceCheckCallback.FaceStage, function: () -> Unit) {}
    }

    /**
     * Starts the flow for verifyId with authToken and reports through callback. customizedConfig
     * defaults to null, meaning no caller options.
     */
    fun startVerify(
        context: Context?,
        verifyId: String,
        authToken: String,
        callback: IDyVerifyCallback,
        customizedConfig: CustomizedConfig? = null,
    )

    /**
     * Signs with the user's certificate; [callback] gets the result with [DyVerifyFlow.CERT] and
     * the signed data in its extra.
     */
    fun certSign(activity: Activity?, callback: IDyVerifyCallback)

    /** Certificate install/delete/query for the `ttcjpay.operateCert` bridge method; answers on [output]. */
    fun certOperate(context: Context?, input: IJSBParams, output: JSBBaseOutput)
}

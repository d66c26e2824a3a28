/*
 * Declares two cert calls: signing on an Activity, answered through a verify callback, and a
 * JS-bridge operation that reads its params and writes its answer into the given output.
 */
package com.android.ttcjpaysdk.verify.base

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.service.ICJPayDyVerifyService

/** The user certificates of the device, which sign and which the cert operations act on. */
interface DyVerifyCertStore {
    fun certSign(activity: Activity?, callback: ICJPayDyVerifyService.IDyVerifyCallback)

    fun certOperate(context: Context?, input: IJSBParams, output: JSBBaseOutput)
}

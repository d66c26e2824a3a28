/*
 * Fixes the bridge name and the url and returnUrl input of ttcjpay.facepp. Because the output is
 * NothingOutput, the answer's data is empty unless the subclass passes a JSONObject to onSuccess.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.base.NothingOutput

/** ttcjpay.facepp: the Face++ H5 verify page; answered when the page ends. */
abstract class AbsJsbFacepp : AbsJSBMethod<AbsJsbFacepp.FaceppInput, NothingOutput>() {

    final override fun getName(): String = "ttcjpay.facepp"

    class FaceppInput(var url: String = "", var returnUrl: String = "") : IJSBParams
}

/*
 * Fixes the bridge name, input and output of ttcjpay.faceVerification, and a subclass supplies
 * realHandle.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput

/** ttcjpay.faceVerification: the face SDK check of a ticket. */
abstract class AbsJsbFaceVerification :
    AbsJSBMethod<AbsJsbFaceVerification.FaceVerificationInput, AbsJsbFaceVerification.FaceVerificationOutput>() {

    final override fun getName(): String = "ttcjpay.faceVerification"

    /**
     * Keys are read by these exact names, so eventParams is camelCase while the rest are
     * snake_case. Every field is a string, use_new_api included, and a missing key leaves it
     * empty.
     */
    class FaceVerificationInput(
        var scene: String = "",
        var ticket: String = "",
        var mode: String = "",
        var cert_app_id: String = "",
        var use_new_api: String = "",
        var eventParams: String = ""
    ) : IJSBParams

    /**
     * This code field travels inside the answer's data and is separate from the outer 1/0 code
     * that success or failure sets; the page receives both.
     */
    class FaceVerificationOutput(
        var code: Int = 0,
        var errMsg: String = "",
        var ticket: String = "",
        var faceData: String = ""
    ) : JSBBaseOutput()
}

/*
 * Fixes the bridge name and input of ttcjpay.faceVerifyFullPage. With NothingOutput, a subclass
 * answers with onSuccess(JSONObject), and a failure carries an empty data object.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.base.NothingOutput

/** ttcjpay.faceVerifyFullPage: full-page face verification of an order. */
abstract class AbsJsbFaceVerifyFullPage : AbsJSBMethod<AbsJsbFaceVerifyFullPage.FaceVerifyFullPageInput, NothingOutput>() {

    final override fun getName(): String = "ttcjpay.faceVerifyFullPage"

    /**
     * All nine params are strings, is_signed included, so a subclass must interpret their text
     * itself. A missing key leaves a field empty.
     */
    class FaceVerifyFullPageInput(
        var app_id: String = "",
        var merchant_id: String = "",
        var order_id: String = "",
        var server_source: String = "",
        var risk_source: String = "",
        var live_route: String = "",
        var is_signed: String = "",
        var configuration_params: String = "",
        var ext_params: String = ""
    ) : IJSBParams
}

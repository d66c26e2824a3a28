/*
 * Declares the base of the "ttcjpay.operateCert" bridge method with a fixed, final name;
 * subclasses do the handling, taking an action type plus JSON params and answering with an integer
 * code, message and JSON data.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import org.json.JSONObject

abstract class AbsJsbOperateCert : AbsJSBMethod<AbsJsbOperateCert.OperateCertInput, AbsJsbOperateCert.OperateCertOutput>() {

    @JvmField
    val operateCertName = "ttcjpay.operateCert"

    final override fun getName(): String {
        return operateCertName
    }

    class OperateCertInput(
        var action_type: String = "",
        var action_params: JSONObject = JSONObject(),
    ) : IJSBParams

    /**
     * Code is an Int here, unlike the String code of TripOutput.
     */
    class OperateCertOutput(
        var code: Int = 0,
        var msg: String = "",
        var data: JSONObject = JSONObject()
    ) : JSBBaseOutput()
}

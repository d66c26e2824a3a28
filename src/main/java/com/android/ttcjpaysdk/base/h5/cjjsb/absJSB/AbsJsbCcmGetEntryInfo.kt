/*
 * Fixes the bridge name, input and output of ttcjpay.ccmGetEntryInfo. The input has no fields, so
 * the raw params are reachable only through getRawParams. The output's own code, msg and data sit
 * inside the answer's data, beneath the outer 1/0 code.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import org.json.JSONObject

/** ttcjpay.ccmGetEntryInfo: the transit-code home page's entry info. */
abstract class AbsJsbCcmGetEntryInfo :
    AbsJSBMethod<AbsJsbCcmGetEntryInfo.CcmGetEntryInfoInput, AbsJsbCcmGetEntryInfo.CcmGetEntryInfoOutput>() {

    final override fun getName(): String = "ttcjpay.ccmGetEntryInfo"

    class CcmGetEntryInfoInput : IJSBParams

    class CcmGetEntryInfoOutput(
        var code: Int = 0,
        var msg: String = "",
        var data: JSONObject = JSONObject()
    ) : JSBBaseOutput()
}

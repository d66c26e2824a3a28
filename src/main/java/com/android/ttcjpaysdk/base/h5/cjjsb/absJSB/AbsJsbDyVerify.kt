/*
 * Fixes the bridge name, input and output of ttcjpay.dyVerify. The snake_case field names are the
 * JSON keys themselves, both when the input is filled and in the answer that toJson builds.
 * Renaming a field therefore renames the key the page sees.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import org.json.JSONObject

/** ttcjpay.dyVerify: risk verification of a verify id and token. */
abstract class AbsJsbDyVerify : AbsJSBMethod<AbsJsbDyVerify.DyVerifyInput, AbsJsbDyVerify.DyVerifyOutput>() {

    final override fun getName(): String = "ttcjpay.dyVerify"

    class DyVerifyInput(
        var verify_id: String = "",
        var verify_token: String = "",
        var log_params: JSONObject = JSONObject()
    ) : IJSBParams

    class DyVerifyOutput(
        var verify_id: String = "",
        var code: Int = 0,
        var msg: String = "",
        var cur_verify_product: String = "",
        var ext: String = ""
    ) : JSBBaseOutput()
}

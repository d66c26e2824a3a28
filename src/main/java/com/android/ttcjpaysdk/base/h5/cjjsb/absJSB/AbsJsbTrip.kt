/*
 * Declares the base of the "ttcjpay.trip" bridge method with a fixed, final name; subclasses do
 * the handling, taking an action string plus JSON params and answering with a string code and
 * message.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import org.json.JSONObject

abstract class AbsJsbTrip : AbsJSBMethod<AbsJsbTrip.TripInput, AbsJsbTrip.TripOutput>() {

    final override fun getName(): String {
        return tripName
    }

    @JvmField
    val tripName = "ttcjpay.trip"

    class TripInput(
        var action: String = "",
        var params: JSONObject = JSONObject(),
    ) : IJSBParams

    /**
     * Both fields start empty; JSBTrip fills them from the handler result or with "-999" on
     * failure.
     */
    class TripOutput(var code: String = "", var msg: String = "") : JSBBaseOutput()
}

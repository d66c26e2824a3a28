/*
 * Defines the bridge method registered as "ttcjpay.trip". Subclasses receive a TripInput, which
 * holds an action string and a JSON params object, and answer with a TripOutput of code, message
 * and JSON data.
 */
package com.bytedance.caijing.sdk.biz.jsb.gen

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import org.json.JSONObject

abstract class AbsJsbTrip : AbsJSBMethod<AbsJsbTrip.TripInput,AbsJsbTrip.TripOutput>() {

    class TripInput(
        var action: String,
        var params:JSONObject,
    ): IJSBParams{
        /**
         * The no-argument form defaults to an empty action and an empty JSONObject.
         */
        constructor(): this("", JSONObject())

    }

    override fun getName(): String = "ttcjpay.trip"

    // 返回值类
    class TripOutput(
        var code:String,
        var msg:String,
        var data: JSONObject
    ): JSBBaseOutput(){
        constructor(): this("","", JSONObject())
    }
}

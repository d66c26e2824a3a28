/*
 * Extension aliases on XPaySkmBaseMethod that forward to its own service and callback fields and
 * to fail2 and success2, adding defaults of an empty message and null data.
 */
package com.bytedance.ttcjpaysdk.code.skm.jsb

import com.android.ttcjpaysdk.base.h5.cjjsb.xbridge.IXPayBaseMethod
import com.bytedance.ttcjpaysdk.code.skm.api.CJSkmService
import org.json.JSONObject

/** The names the voice methods use for XPaySkmBaseMethod's service, callback and answers. */
val XPaySkmBaseMethod.skmService: CJSkmService get() = mSkmService

val XPaySkmBaseMethod.callback: IXPayBaseMethod.ICJPayXBridgeCallback get() = mCallback

fun XPaySkmBaseMethod.fail(msg: String = "") = fail2(msg)

fun XPaySkmBaseMethod.success(data: JSONObject? = null) = success2(data)

/*
 * Fixes the bridge name and input of ttcjpay.authAlipay, and a subclass supplies realHandle. The
 * output is NothingOutput, whose toJson is empty, so a failure answer carries an empty data
 * object.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.base.NothingOutput

/** ttcjpay.authAlipay: Alipay authorization with the page's auth info string. */
abstract class AbsJsbAuthAlipay : AbsJSBMethod<AbsJsbAuthAlipay.AuthAlipayInput, NothingOutput>() {

    final override fun getName(): String = "ttcjpay.authAlipay"

    class AuthAlipayInput(var infoStr: String = "") : IJSBParams
}

/*
 * Fixes the bridge name and input of ttcjpay.goMyBankCard. The request arrives as one string that
 * the subclass must parse itself, and a failure answer carries an empty data object.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.absJSB

import com.android.ttcjpaysdk.base.h5.cjjsb.base.AbsJSBMethod
import com.android.ttcjpaysdk.base.h5.cjjsb.base.IJSBParams
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput
import com.android.ttcjpaysdk.base.h5.cjjsb.base.NothingOutput

/** ttcjpay.goMyBankCard: opens the my-bank-card page with the request params (a JSON string). */
abstract class AbsJsbGoMyBankCard : AbsJSBMethod<AbsJsbGoMyBankCard.GoMyBankCardInput, NothingOutput>() {

    final override fun getName(): String = "ttcjpay.goMyBankCard"

    class GoMyBankCardInput(var params: String = "") : IJSBParams
}

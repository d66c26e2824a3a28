/*
 * Gives processors one method to report the end of a payment; as a fun interface it can be passed
 * as a lambda.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.base

import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJDyPayResult

/** Where an outer-counter processor ends the payment: the result and the step ([from]) that ended it. */
fun interface CJOuterBizCallback {
    fun callback(result: CJDyPayResult, from: Int)
}

/*
 * ptcode and process_pass_through may be null, the others start as ""; ptcode_info and
 * unify_cashier_param are strings, so nested content goes in as JSON text.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The integrated gateway's biz content around the unified cashier's own confirm request (unify_cashier_param). */
class CJUnifyPayTradeConfirmBizContentIntegratedParams : CJPayObject {
    var ptcode: String? = null
    var trace_id: String = ""
    var trade_no: String = ""
    var ptcode_info: String = ""
    var unify_cashier_param: String = ""
    var process_pass_through: String? = null
}

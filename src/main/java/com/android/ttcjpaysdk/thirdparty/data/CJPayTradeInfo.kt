/*
 * Describes one order: platform and merchant numbers, amount, name, state and extension text.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject
import java.io.Serializable

/** The order of one payment; status is the trade state a query gives (SUCCESS, PROCESSING, FAIL, TIMEOUT). */
class CJPayTradeInfo : CJPayObject, Serializable {
    var trade_no: String = ""
    var out_trade_no: String = ""
    /**
     * 0 when the answer leaves the amount out.
     */
    var trade_amount: Long = 0
    var trade_name: String = ""
    var status: String = ""
    var extension: String = ""
}

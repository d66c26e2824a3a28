/*
 * Carries the biz content of a trade query: the trade number and optional pay params with their
 * process info. It renders itself as one JSON string through CJPayJsonParser.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req

import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo

class CJUnifyPayTradeQueryBizContentParams : CJPayObject {
    var trade_no: String = ""
    var byte_pay_param: BytePayParams? = null

    class BytePayParams : CJPayObject {
        var process_info: CJPayProcessInfo? = null
    }

    fun toJsonString(): String = CJPayJsonParser.toJsonObject(this).toString()
}

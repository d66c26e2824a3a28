/*
 * Wraps a raw-result callback for a sign-info query. On success it copies four nested sections
 * from the raw response JSON into string fields of the parsed response. It then notifies the given
 * callback, then the requester's optional callback, and finally stores the outcome on the
 * requester. Failures follow the same order.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ktextension.safeCreate
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.base.network.ICJPayNetWorkRawCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse

import org.json.JSONObject

class CJPayOuterBDPaySignRequesterCreditSRVPageInfoQuery(
    val requester: CJPayOuterBDPaySignRequester,
    val callback: ICJPayNetWorkCallback<CJPaySignInfoQueryResponse>
) : ICJPayNetWorkRawCallback<CJPaySignInfoQueryResponse> {

    override fun onSuccess(data: CJPaySignInfoQueryResponse?, rawResult: String) {
        // A null parsed response stops here, so no callback is notified and requestResult is left
        // unchanged.
        val response = data ?: return
        val json: JSONObject = safeCreate(rawResult)

        // optString gives an empty string for an absent key, and otherwise the value's JSON text.
        response.retain_info_v2_raw_string = json.optString("retain_info_v2")
        response.promotion_voucher_info_raw_string = json.optString("promotion_voucher_info")
        response.protocol_info_raw_string = json.optString("protocol_info")
        response.protocol_group_names_raw_string = json.optString("protocol_group_names")

        callback.onSuccess(response)

        requester.requestCallback?.onSuccess(response)
        // The outcome is stored only after both callbacks have run.
        requester.requestResult = CJPayOuterBDPaySignRequester.RequestResult(true, response, "0", "")
    }

    override fun onFailure(errorCode: String?, errorMsg: String?) {
        callback.onFailure(errorCode, errorMsg)

        requester.requestCallback?.onFailure(errorCode, errorMsg)
        requester.requestResult = CJPayOuterBDPaySignRequester.RequestResult(false, null, errorCode, errorMsg)
    }
}

/*
 * Passes a sign-info result to the given callback, then to the requester's callback, and then
 * records it in requester.requestResult. Unlike the raw variant, it copies no raw JSON fields.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse

class CJPayOuterBDPaySignRequesterSignSignInfoQuery(
    val requester: CJPayOuterBDPaySignRequester,
    val callback: ICJPayNetWorkCallback<CJPaySignInfoQueryResponse>
) : ICJPayNetWorkCallback<CJPaySignInfoQueryResponse> {

    override fun onSuccess(data: CJPaySignInfoQueryResponse?) {
        // A null response throws here before any callback runs or any state is stored.
        callback.onSuccess(data!!)

        requester.requestCallback?.onSuccess(data)
        requester.requestResult = CJPayOuterBDPaySignRequester.RequestResult(true, data, "0", "")
    }

    override fun onFailure(errorCode: String?, errorMsg: String?) {
        callback.onFailure(errorCode, errorMsg)

        requester.requestCallback?.onFailure(errorCode, errorMsg)
        requester.requestResult = CJPayOuterBDPaySignRequester.RequestResult(false, null, errorCode, errorMsg)
    }
}

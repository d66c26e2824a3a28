/*
 * Handles the sign-info query response. The loading indicator is hidden first, but only when this
 * request showed one. A null or not-OK response and a network failure both go to
 * handleSignInfoQueryError with the scene. A good response goes to handleSignInfoQueryResult,
 * followed by the optional callback.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse

class CJPaySignInfoQueryCallback(
    val showLoading: Boolean,
    val wrapper: CJPaySignOnlyWrapper,
    val addCardFlag: Boolean,
    val scene: CJPaySignOnlyWrapper.SignQueryScene,
    val callback: (() -> Unit)?
) : ICJPayNetWorkCallback<Any> {

    override fun onSuccess(response: Any?) {
        val signInfoResponse = response as CJPaySignInfoQueryResponse?
        if (showLoading) {
            wrapper.hideLoading(null, false, false)
        }

        if (signInfoResponse == null || !signInfoResponse.isResponseOK()) {
            wrapper.handleSignInfoQueryError(scene, signInfoResponse?.code, signInfoResponse?.msg)
            return
        }

        wrapper.handleSignInfoQueryResult(addCardFlag, signInfoResponse, scene)

        // Runs only after a successful result has been handled; neither error path invokes it.
        callback?.invoke()
    }

    override fun onFailure(errorCode: String?, errorMsg: String?) {
        if (showLoading) {
            wrapper.hideLoading(null, false, false)
        }
        wrapper.handleSignInfoQueryError(scene, errorCode, errorMsg)
    }
}

/*
 * Stores the outcome of the sign-confirm request as a deferred action in the shared pendingAction
 * holder, replacing anything already there. It runs that action at once only if ready is already
 * true; otherwise the action stays stored in pendingAction.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.network.ICJPayNetWorkCallback
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignConfirmResponse
import kotlin.jvm.internal.Ref

class CJPaySignConfirmCallback(
    val pendingAction: Ref.ObjectRef<(() -> Unit)?>,
    val ready: Ref.BooleanRef,
    val wrapper: CJPaySignOnlyWrapper,
    val hasAddCard: Boolean,
) : ICJPayNetWorkCallback<Any> {

    override fun onSuccess(response: Any?) {
        pendingAction.element = CJPaySignConfirmSuccessAction(wrapper, hasAddCard, response as CJPaySignConfirmResponse?)
        if (ready.element) {
            pendingAction.element?.invoke()
        }
    }

    override fun onFailure(errorCode: String?, errorMsg: String?) {
        // A null error code or message becomes an empty string, so SignConfirmFailureAction always
        // receives non-null text.
        pendingAction.element = SignConfirmFailureAction(wrapper, hasAddCard, errorCode ?: "", errorMsg ?: "")
        if (ready.element) {
            pendingAction.element?.invoke()
        }
    }
}

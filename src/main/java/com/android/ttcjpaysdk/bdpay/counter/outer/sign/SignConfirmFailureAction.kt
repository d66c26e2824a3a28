/*
 * Deferred handler for a failed sign confirmation; it captures the error code and message at
 * construction and shows them when invoked.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

internal class SignConfirmFailureAction(
    private val wrapper: CJPaySignOnlyWrapper,
    private val hasAddCard: Boolean,
    private val errorCode: String,
    private val errorMessage: String
) : Function0<Unit> {

    override fun invoke() {
        // Resets the sign status, keeping the captured add-card flag, before the error is shown.
        wrapper.updateSignStatus(null, false, hasAddCard)
        wrapper.showSignError(errorCode, errorMessage)
    }

}

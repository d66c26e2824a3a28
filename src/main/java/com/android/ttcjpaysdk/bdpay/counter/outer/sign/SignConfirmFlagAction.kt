/*
 * Sets the shared security-loading flag to true, so any action reading the same Ref, such as
 * SignConfirmPerformAction, then skips its pending task.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import kotlin.jvm.internal.Ref

internal class SignConfirmFlagAction(
    private val securityLoadingCompleted: Ref.BooleanRef
) : Function0<Unit> {

    override fun invoke() {
        securityLoadingCompleted.element = true
    }

}

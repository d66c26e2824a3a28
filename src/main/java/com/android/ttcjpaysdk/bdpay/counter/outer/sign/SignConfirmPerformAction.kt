package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import kotlin.jvm.internal.Ref

internal class SignConfirmPerformAction(
    private val securityLoadingCompleted: Ref.BooleanRef,
    private val performTask: Ref.ObjectRef<Function0<Unit>>
) : Function0<Unit> {

    // Runs the pending task only once, the first time loading completes
    override fun invoke() {
        if (!securityLoadingCompleted.element) {
            // The flag is set before invoking, so re-entrant calls skip, and a null task still
            // uses up the run.
            securityLoadingCompleted.element = true
            val task = performTask.element
            task?.invoke()
        }
    }

}

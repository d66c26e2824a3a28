package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import kotlin.jvm.internal.Ref

internal class SignConfirmRunnable constructor(
    private val securityLoadingCompleted: Ref.BooleanRef,
    private val performTask: Ref.ObjectRef<Function0<Unit>>
) : Runnable {

    // Runs the pending task only once, the first time loading completes
    override fun run() {
        if (!securityLoadingCompleted.element) {
            // Setting the flag first means a nested run() skips, and a null task still uses up the
            // run.
            securityLoadingCompleted.element = true
            val task = performTask.element
            task?.invoke()
        }
    }

}

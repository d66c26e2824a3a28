/*
 * The first run happens synchronously. After that the task posts itself to the UI thread at fixed
 * intervals and adds each interval to a shared elapsed counter. The callback runs once, when a
 * stop condition holds.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.app.Activity
import com.bytedance.caijing.sdk.infra.base.task.CJPool
import kotlin.jvm.internal.Ref

// Polls until the activity is finishing/destroyed or the timeout has elapsed, then runs the callback.
internal class PreviousActivityPollTask(
    private val activity: Activity,
    private val elapsedTime: Ref.LongRef,
    private val callback: () -> Unit
): Runnable {

    private val timeoutMillis = 200L
    private val intervalMillis = 20L

    override fun run() {
        if (
            !activity.isFinishing &&
            !activity.isDestroyed &&
            elapsedTime.element < timeoutMillis
        ) {
            // With a 200 ms timeout and 20 ms steps, the task reposts ten times until elapsed
            // reaches 200. The eleventh run then calls back.
            CJPool.postUIDelay(this, intervalMillis)
            elapsedTime.element += intervalMillis
        } else {
            callback()
        }
    }
}

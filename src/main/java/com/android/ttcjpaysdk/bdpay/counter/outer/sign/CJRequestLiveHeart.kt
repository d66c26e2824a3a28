/*
 * Runs a request task on the main looper after a fixed 500 ms delay, at most maxRetries times.
 * scheduleNext posts one more run. Once retryCount has reached maxRetries, it stops instead and
 * returns true. run creates a request only while alive is true and the count is under the limit.
 * stop clears alive, cancels the current request and removes any pending post.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.os.Looper
import com.android.ttcjpaysdk.base.network.ICJPayRequest
import com.ss.android.ugc.bytex.async.stack.TransmitHandler
import java.util.concurrent.atomic.AtomicBoolean

class CJRequestLiveHeart(
    val maxRetries: Int,
    val requestTask: () -> ICJPayRequest
) : Runnable {

    var retryCount: Int = 0
    var intervalMillis: Long = 500L
    val alive = AtomicBoolean(true)
    var currentRequest: ICJPayRequest? = null

    val handler = TransmitHandler(Looper.getMainLooper())

    @Synchronized
    fun stop() {
        alive.set(false)
        currentRequest?.cancel()
        handler.removeCallbacks(this)
    }

    @Synchronized
    fun scheduleNext(): Boolean {
        if (retryCount >= maxRetries) {
            stop()
            return true
        }
        handler.postDelayed(this, intervalMillis)
        return false
    }

    override fun run() {
        // Because stop clears alive, a run that still executes after stop creates no request.
        if (alive.get() && retryCount < maxRetries) {
            retryCount++
            currentRequest = requestTask.invoke()
        }
    }
}

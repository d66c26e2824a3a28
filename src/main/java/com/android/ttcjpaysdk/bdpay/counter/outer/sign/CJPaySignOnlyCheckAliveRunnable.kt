/*
 * When run, it logs that the app is alive during account switching.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

class CJPaySignOnlyCheckAliveRunnable(private val wrapper: CJPaySignOnlyWrapper) : Runnable {

    override fun run() {
        wrapper.logger.uploadSwitchAccountAppAlive()
    }
}

/*
 * Runs the retain manager's fetch and posts its result to the UI thread through
 * DialogCallbackRunnable. With a null callback the fetch still runs, but its result is dropped.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import com.bytedance.caijing.sdk.infra.base.task.CJPool

/** Fetches the retain dialog's info off the UI thread; the result reaches [callback] on the UI thread. */
class FetchDialogInfoTask(private val callback: ((Boolean) -> Unit)?, private val manager: RetainDialogManager) : Runnable {
    override fun run() {
        manager.fetchDialogInfo { result -> callback?.let { CJPool.runOnUIThread(DialogCallbackRunnable(it, result)) } }
    }
}

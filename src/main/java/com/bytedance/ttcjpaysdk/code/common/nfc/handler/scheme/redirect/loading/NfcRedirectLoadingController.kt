/*
 * Adds a full-size loading view on top of the activity's content frame and removes it again,
 * posting both steps to the UI thread so loadingView is only touched there.
 */
package com.bytedance.ttcjpaysdk.code.common.nfc.handler.scheme.redirect.loading

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.caijing.sdk.infra.base.task.CJPool

/** Shows the redirect loading over the activity's content and hides it ([LIZIZ]); both on the UI thread. */
class NfcRedirectLoadingController(private val activity: Activity?) {
    private var loadingView: NfcRedirectLoadingView? = null

    /**
     * Turns true only after the posted show has run, so a read right after show() can still see
     * false.
     */
    val isShowing: Boolean get() = loadingView != null

    fun show() {
        val act = activity ?: return
        CJPool.runOnUIThread(Runnable {
            // Skips adding a second view when one is already up, and never adds one to a finishing
            // activity.
            if (loadingView != null || act.isFinishing) return@Runnable
            val content = act.findViewById<ViewGroup>(android.R.id.content) ?: return@Runnable
            loadingView = NfcRedirectLoadingView(act).also {
                content.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        })
    }

    /** Hides the loading. */
    fun LIZIZ() {
        CJPool.runOnUIThread(Runnable {
            loadingView?.let { (it.parent as? ViewGroup)?.removeView(it) }
            loadingView = null
        })
    }
}

package com.android.ttcjpaysdk.base.ui.component

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.content.Context
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.ktextension.dismissSafely

/**
 * The SDK's blocking loading: a dialog over the current page while a request runs. One loading is
 * shown at a time; it closes itself when its timeout passes.
 */
class CJLoading private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var dialog: Dialog? = null
    private val timeoutTask = Runnable { dismissStdDoubleColorBallLoading() }

    /** Shows the double-ball loading over [activity] for at most [timeoutMs] ms. */
    fun showStdDoubleColorBallLoading(activity: Activity, timeoutMs: Long) {
        if (activity.isFinishing) return
        dismissStdDoubleColorBallLoading()
        dialog = Dialog(activity).apply {
            setCancelable(false)
            setContentView(ProgressBar(activity))
            show()
        }
        handler.postDelayed(timeoutTask, timeoutMs)
    }

    fun dismissStdDoubleColorBallLoading() {
        handler.removeCallbacks(timeoutTask)
        dialog.dismissSafely()
        dialog = null
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    /** Shows the effect loading (a spinner) inside [parent], for [scene]; it goes with the parent. */
    fun showEffectLoading(context: Context, parent: ViewGroup, scene: ICJPaySecurityLoadingService.SecurityLoadingScene) {
        parent.addView(ProgressBar(context), ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows the dialog loading over [context] (an Activity) for [scene], with [loadingPrompt] as
     * its text; [cancelable] lets back close it. Replaces a loading that is showing.
     */
    fun showDialogViewLoading(
        context: Context?,
        scene: ICJPaySecurityLoadingService.SecurityLoadingScene,
        loadingPrompt: String? = null,
        cancelable: Boolean = false,
    ) {
        val activity = context as? Activity ?: return
        if (activity.isFinishing) return
        dismissStdDoubleColorBallLoading()
        dialog = Dialog(activity).apply {
            setCancelable(cancelable)
            setContentView(android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                addView(ProgressBar(activity))
                if (!loadingPrompt.isNullOrEmpty()) addView(android.widget.TextView(activity).apply { text = loadingPrompt })
            })
            show()
        }
    }

    /** Closes the dialog loading, then runs [onDismissed]. */
    fun dismissDialogViewLoading(onDismissed: (() -> Unit)? = null) {
        dismissStdDoubleColorBallLoading()
        onDismissed?.invoke()
    }

    companion object {
        private val sharedInstance by lazy { CJLoading() }

        @JvmStatic
        fun getInstance(): CJLoading = sharedInstance
    }
}

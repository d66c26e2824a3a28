/*
 * Keeps one shared instance that owns two kinds of loading. The dialog field holds either the
 * timed double-ball dialog or the dialog-view loading, so showing one closes the other, and a
 * single main-thread timeout task closes the timed one. The panel loading is a separate set of
 * views added into a page's panel, with an optional mask; its dismiss callback is kept until
 * hideStdPanelLoading removes them. Callers reach the instance through getInstance.
 */
package com.android.ttcjpaysdk.base.ui.component

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.content.Context
import android.view.ViewGroup
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPaySecurityLoadingService
import com.android.ttcjpaysdk.base.ktextension.dismissSafely

/**
 * The SDK's blocking loading: a dialog over the current page while a request runs. One loading is
 * shown at a time; it closes itself when its timeout passes.
 */
class CJLoading private constructor() {
    /**
     * The main looper makes the timeout run on the UI thread, where the dialog is dismissed.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Shared by the double-ball and dialog-view loadings, so at most one of them exists.
     */
    private var dialog: Dialog? = null
    /**
     * A single Runnable instance lets removeCallbacks cancel exactly the pending timeout.
     */
    private val timeoutTask = Runnable { dismissStdDoubleColorBallLoading() }

    /** Shows the double-ball loading over [activity] for at most [timeoutMs] ms. */
    fun showStdDoubleColorBallLoading(activity: Activity, timeoutMs: Long) {
        // Showing a dialog on a finishing activity would fail, so nothing is shown.
        if (activity.isFinishing) return
        // Closes any earlier loading and cancels its timeout before the new one starts.
        dismissStdDoubleColorBallLoading()
        dialog = Dialog(activity).apply {
            // Back cannot close it; only a dismiss call or the timeout does.
            setCancelable(false)
            setContentView(ProgressBar(activity))
            show()
        }
        // For example, showDualColorBallLoading passes 120_000 ms, so a loading nobody hides
        // closes after two minutes.
        handler.postDelayed(timeoutTask, timeoutMs)
    }

    fun dismissStdDoubleColorBallLoading() {
        // Cancelling first means a stale timeout cannot later close a loading shown after this
        // one.
        handler.removeCallbacks(timeoutTask)
        dialog.dismissSafely()
        // Cleared so isShowing is false and a later dismiss does nothing more.
        dialog = null
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    /** Shows the effect loading (a spinner) inside [parent], for [scene]; it goes with the parent. */
    fun showEffectLoading(context: Context, parent: ViewGroup, scene: ICJPaySecurityLoadingService.SecurityLoadingScene) {
        // Each call adds another spinner, and none of this class's hide methods remove it.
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
        // A non-Activity context shows nothing.
        val activity = context as? Activity ?: return
        if (activity.isFinishing) return
        // Replaces the double-ball or an earlier dialog loading; no timeout is set here, so this
        // dialog stays until it is dismissed.
        dismissStdDoubleColorBallLoading()
        dialog = Dialog(activity).apply {
            setCancelable(cancelable)
            setContentView(android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                addView(ProgressBar(activity))
                // The prompt view is added only for non-empty text.
                if (!loadingPrompt.isNullOrEmpty()) addView(android.widget.TextView(activity).apply { text = loadingPrompt })
            })
            show()
        }
    }

    /**
     * The dialog loading as a pay page shows it: [loadingInfo] (the server's loading style) goes to
     * the security loading service first; [showMask] dims the page behind; with [interceptBack] the
     * back key is swallowed while it shows, else it goes on to the page (e.g. to its retain dialog).
     */
    fun showDialogViewLoading(
        context: Context?,
        scene: ICJPaySecurityLoadingService.SecurityLoadingScene,
        loadingPrompt: String?,
        loadingInfo: String?,
        showMask: Boolean,
        interceptBack: Boolean,
    ) {
        val activity = context as? Activity ?: return
        if (activity.isFinishing) return
        // The style is handed to the service before the dialog is built.
        loadingInfo?.let { securityLoadingService?.setSecurityLoadingInfo(it) }
        // Always non-cancelable here; back handling is set below.
        showDialogViewLoading(activity, scene, loadingPrompt, false)
        // Null only when the overload above returned without showing.
        val shown = dialog ?: return
        // Without the mask, the page behind is not dimmed.
        if (!showMask) shown.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        if (!interceptBack) {
            // Returning true for every back event stops the dialog's own handling; on key up the
            // activity's onBackPressed runs while the loading stays open.
            shown.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    @Suppress("DEPRECATION")
                    activity.onBackPressed()
                }
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
    }

    /** The double-ball loading of a pay step that ends by itself (third-party pay, trade query); 120 s at most. */
    fun showDualColorBallLoading(activity: Activity) = showStdDoubleColorBallLoading(activity, 120_000L)

    /** Closes the dialog or double-ball loading that shows. */
    fun hideLoading() = dismissStdDoubleColorBallLoading()

    /** The host's branded (security) loading; null when the host has none. */
    val securityLoadingService: ICJPaySecurityLoadingService?
        get() = CJPayServiceManager.getInstance().getIService(ICJPaySecurityLoadingService::class.java)

    /**
     * The panel loading's views and the callback kept for hideStdPanelLoading; all are null when
     * none shows.
     */
    private var panelOverlay: View? = null
    private var panelMask: View? = null
    private var onPanelDismiss: (() -> Unit)? = null

    /**
     * The panel loading: a spinner (with [loadingText]) over [panel], a page's bottom sheet, [panelHeight]
     * px high at least so the sheet keeps its height. [onShown] runs once it shows and [onDismiss] when
     * [hideStdPanelLoading] removes it. With [showTitleBar] the loading leaves [titleBar] uncovered.
     * [isMaskEnabled] lays a mask of [maskAlpha] over [page] that takes every touch; without it the
     * page outside the panel stays usable. [isTransparent] leaves the panel's content seen through.
     * [showFullscreenOnSuccess] asks for a full-screen success state, which this loading does not
     * have: it always ends by being hidden. Replaces a panel loading that shows.
     */
    fun showStdPanelLoading(
        context: Context,
        panel: ViewGroup,
        page: ViewGroup?,
        onDismiss: () -> Unit,
        scene: ICJPaySecurityLoadingService.SecurityLoadingScene,
        loadingText: String?,
        onShown: () -> Unit,
        titleBar: View?,
        showTitleBar: Boolean,
        panelHeight: Int,
        isMaskEnabled: Boolean,
        isTransparent: Boolean,
        maskAlpha: Float,
        showFullscreenOnSuccess: Boolean = false,
    ) {
        // An earlier panel loading is removed without running its onDismiss.
        removePanelLoading()
        if (isMaskEnabled && page != null) {
            panelMask = View(context).apply {
                // maskAlpha is clamped to 0..1 and scaled, e.g. 0.4 gives alpha 102 on black and
                // 1.5 becomes 255.
                setBackgroundColor(Color.argb((maskAlpha.coerceIn(0f, 1f) * 255).toInt(), 0, 0, 0))
                // Clickable so touches land on the mask instead of the page under it.
                isClickable = true
                page.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        val overlay = FrameLayout(context).apply {
            // Clickable so the panel's own views under it get no touches.
            isClickable = true
            // With isTransparent no background is set, so the panel's content stays visible under
            // the spinner.
            if (!isTransparent) setBackgroundColor(Color.WHITE)
            // Keeps the overlay, and so the sheet, at least panelHeight px high.
            minimumHeight = panelHeight
            val content = android.widget.LinearLayout(context).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                addView(ProgressBar(context))
                if (!loadingText.isNullOrEmpty()) addView(TextView(context).apply { text = loadingText })
            }
            addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        panel.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Set on the panel's own params: a panel that converts a MarginLayoutParams may drop its margins.
        if (showTitleBar && titleBar != null) (overlay.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = titleBar.height
        panelOverlay = overlay
        // Kept for hideStdPanelLoading, since removePanelLoading alone drops it.
        onPanelDismiss = onDismiss
        // Runs at once, after the views are added.
        onShown()
    }

    /** Removes the panel loading (and its mask), then runs [onHidden]. */
    fun hideStdPanelLoading(onHidden: (() -> Unit)? = null) {
        // Read before removePanelLoading clears the field.
        val dismiss = onPanelDismiss
        removePanelLoading()
        // onDismiss runs before onHidden; with no panel loading showing, only onHidden runs.
        dismiss?.invoke()
        onHidden?.invoke()
    }

    fun isPanelLoadingShowing(): Boolean = panelOverlay != null

    private fun removePanelLoading() {
        // Each view leaves whichever parent holds it, the panel or the page.
        listOfNotNull(panelOverlay, panelMask).forEach { (it.parent as? ViewGroup)?.removeView(it) }
        panelOverlay = null
        panelMask = null
        onPanelDismiss = null
    }

    /** Closes the dialog loading, then runs [onDismissed]. */
    fun dismissDialogViewLoading(onDismissed: (() -> Unit)? = null) {
        // onDismissed runs even when no dialog was showing.
        dismissStdDoubleColorBallLoading()
        onDismissed?.invoke()
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so only one instance is created even with
         * concurrent first calls.
         */
        private val sharedInstance by lazy { CJLoading() }

        @JvmStatic
        fun getInstance(): CJLoading = sharedInstance
    }
}

/*
 * Shows the face-liveness guide or the protocol step as a dialog above the activity rather than as
 * inline panel content. When the panel is built it empties its container, and its overrides turn
 * off corner radii, bottom margin and the loading view. showGuideDialog posts a 50 ms delayed
 * main-thread task that opens either the protocol dialog or a guide dialog. The guide dialog's
 * cancel, button and custom-action callbacks lead back into the panel's finish and base handlers.
 * Hiding, dismissDialogs and release each close the dialogs and null them out, and release then
 * runs the finish task, either at once or after 300 ms.
 */
package com.android.ttcjpaysdk.facelive.view.panel

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import com.android.ttcjpaysdk.base.framework.CJPayAnimRootView
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.facelive.data.CJPayFacePanelPageConfigParams
import com.android.ttcjpaysdk.facelive.utils.CJPayFaceLiveLogUtil
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideActivity
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideDialog
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CJPayFaceGuideDialogPanel constructor(
    panelId: Int,
    type: Int, container: CJPayAnimRootView,
    params: CJPayFacePanelPageConfigParams?,
    ctx: CJPayFaceGuideActivity,
    panelAction: CJPayFaceGuideBasePanel.CJPayFaceGuidePanelAction,
    isProtocol: Boolean
) :
    CJPayFaceGuideBasePanel(
        panelId,
        type,
        container,
        params,
        ctx,
        panelAction,
        isProtocol
    ) {

    private val logTag = "CJPayFaceGuideDialogPanel"
    /**
     * Holds the guide dialog only while it exists; it is reset to null on every dismissal so the
     * next show builds a new one.
     */
    private var guideDialog: CJPayFaceGuideDialog? = null

    init {
        // The panel draws nothing inline, so any views already in the shared container are
        // removed.
        container.removeAllViews()
    }

    override val panelType: PanelType
        get() = PanelType.FACE_GUIDE_DIALOG

    override val topRadius: Float
        get() = 0f

    override val bottomRadius: Float
        get() = 0f

    override val bottomMargin: Int
        get() = 0

    override val isCancelable: Boolean
        get() = true

    override val isLoadingVisible: Boolean
        get() = false

    override fun onStart() {}

    override fun onStop() {}

    override fun closeGuide() {
        panelAction.finishPanel(needTrackCancelClick = true)
    }

    /**
     * protocolDialog belongs to the base panel; both dialogs are cleared so that neither outlives
     * the panel.
     */
    override fun dismissDialogs() {
        protocolDialog?.dismissSafely()
        protocolDialog = null
        guideDialog?.dismissSafely()
        guideDialog = null
    }

    override fun setBtnLoading(loading: Boolean) {
        // Loading goes only to the dialog that matches the panel mode, and nothing happens if that
        // dialog is null.
        if (isProtocol) {
            protocolDialog?.showBtnLoading(loading)
        } else {
            guideDialog?.showBtnLoading(loading)
        }
    }

    override fun showGuideDialog(showBg: Boolean, showAnim: Boolean) {
        container.viewVisible()
        // The next action stays disabled while the dialog is pending or on screen.
        panelAction.setNextEnabled(false)
        if (showBg) {
            // Show the dialog on the main thread after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                // The activity is checked again inside the delayed task, because it may finish
                // during the 50 ms wait.
                if (activity !is Activity || activity?.isFinishing == true) {
                    CJLogger.e(logTag, "showGuide failed with ctx is not alive")
                    return@postDelayed
                }
                if (isProtocol) {   // 协议弹窗
                    showProtocolDialog()
                } else {    // 活体引导弹窗
                    if (activity.isAlive) {
                        // This guard stops a second guide dialog from stacking on one that is
                        // already showing.
                        if (guideDialog?.isShowing != true) {
                            guideDialog = CJPayFaceGuideDialog(
                                this.activity,
                                object : CJPayFaceGuideDialog.FaceGuideDialogAction {
                                    override val config: CJPayFacePanelPageConfigParams?
                                        get() = this@CJPayFaceGuideDialogPanel.params

                                    override fun onCancel() {
                                        panelAction.finishPanel(needTrackCancelClick = true)
                                    }

                                    override fun onButtonClick(buttonName: String) {
                                        handleButtonClick(
                                            buttonName,
                                            showLoading = true
                                        )
                                    }

                                    override fun onAction(action: String?, data: String?) {
                                        handleCustomAction(action, data)
                                    }
                                }
                            )
                            guideDialog?.showSafely(this.activity)
                        }
                    } else {
                        CJLogger.e(logTag, "showGuideDialog failed with ctx is not alive")
                    }
                }
                // The impression is logged whenever the first check passes, even when the guide
                // branch logged an error instead of showing.
                CJPayFaceLiveLogUtil.logEvent("wallet_alivecheck_fullpage_imp", null)
            }, 50)
        } else {
            // When no background is wanted, both dialogs are dismissed instead of shown.
            protocolDialog?.dismissSafely()
            protocolDialog = null

            guideDialog?.dismissSafely()
            guideDialog = null
        }
    }

    override fun release(finishTask: (() -> Unit)?, delayed: Boolean, finishActivity: Boolean) {
        runCatching {
            guideDialog?.dismissSafely()
            guideDialog = null

            // The base release runs only after this panel's own dialog has been closed.
            super.release(finishTask, delayed, finishActivity)

            if (delayed) {
                // The scope is created here and nothing cancels it, so finishTask still runs 300
                // ms later.
                CoroutineScope(Dispatchers.Main).launch {
                    delay(300)
                    finishTask?.invoke()
                }
            } else {
                finishTask?.invoke()
            }
        }.onFailure {
            // If any step throws, finishTask may be skipped, and the activity is finished only
            // when finishActivity is true.
            if (finishActivity) {
                activity?.finish()
            }
        }
    }

    /**
     * Configuration changes are ignored, and the dialogs are left unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
    }

}

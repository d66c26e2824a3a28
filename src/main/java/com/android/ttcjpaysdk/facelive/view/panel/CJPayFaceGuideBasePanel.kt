/*
 * The shared base of the face guide panels. The page passes its container, config, action and
 * itself, and the panel reads the request and check controller back from that page. Subclasses
 * override the open view hooks, while the base keeps the common flow. A confirm click is logged,
 * gated by canProceed, optionally switched to loading, and then calls
 * faceCheckCallManager.startFace. The protocol dialog follows the same flow from its agree button
 * and cancels through panelAction.finishPanel, while dismissDialogs and release close that dialog
 * when the page goes away.
 */
package com.android.ttcjpaysdk.facelive.view.panel

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import com.android.ttcjpaysdk.base.framework.CJPayAnimRootView
import com.android.ttcjpaysdk.base.framework.event.CJPayFaceViewProcessEvent
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.showSafely
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayH5Service
import com.android.ttcjpaysdk.base.service.bean.H5ParamBuilder
import com.android.ttcjpaysdk.base.theme.widget.CJPayCircleCheckBox
import com.android.ttcjpaysdk.facelive.core.CJPayFaceCheckCallManager
import com.android.ttcjpaysdk.facelive.data.CJPayFacePanelPageConfigParams
import com.android.ttcjpaysdk.facelive.utils.CJPayFaceLiveLogUtil
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideActivity
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideDialog
import org.json.JSONObject

/**
 * A panel of the face guide page [mCtx]: it shows the guide (and for an unsigned user the
 * agreement), and on confirm starts the face check of the page's [faceCheckCallManager]. [panelId]
 * and [type] say which panel of the page it is; a protocol panel shows the agreement dialog first.
 */
abstract class CJPayFaceGuideBasePanel(
    @JvmField val panelId: Int,
    @JvmField val type: Int,
    @JvmField val container: CJPayAnimRootView,
    @JvmField val params: CJPayFacePanelPageConfigParams?,
    ctx: CJPayFaceGuideActivity,
    @JvmField val panelAction: CJPayFaceGuidePanelAction,
    @JvmField val isProtocol: Boolean
) : CJPayFaceBasePanel() {

    /** What a panel asks of its page. */
    interface CJPayFaceGuidePanelAction {
        /** Closes the guide; [needTrackCancelClick] reports it as the user's cancel. */
        fun finishPanel(needTrackCancelClick: Boolean)

        fun setNextEnabled(enabled: Boolean)
    }

    /**
     * Kept as the concrete activity type because isSigned and faceCheckCallManager read its
     * lateinit fields. The page sets those fields before it builds any panel.
     */
    @JvmField
    val mCtx: CJPayFaceGuideActivity = ctx

    /**
     * The same object as mCtx, typed as a plain Activity.
     */
    val activity: Activity? = ctx

    val faceConfigParams: CJPayFacePanelPageConfigParams?
        get() = params

    /**
     * Read live from the page's request, not copied at construction.
     */
    val isSigned: Boolean
        get() = mCtx.request.isSigned

    val faceCheckCallManager: CJPayFaceCheckCallManager
        get() = mCtx.faceCheckCallManager

    /** The panel's own view in the container. */
    val mRootView: View
        get() = container.getContainerView() ?: container

    /** The face SDK's camera view is shown in the panel. */
    @JvmField
    var mIsUseGuideAnim = false

    /** The confirm button's text, kept while loading clears it. */
    @JvmField
    var mBtnText = ""

    /**
     * Holds at most one dialog. showProtocolDialog will not open a second while one is showing,
     * and dismissDialogs drops it.
     */
    @JvmField
    var protocolDialog: CJPayFaceGuideDialog? = null

    /**
     * Neutral defaults; a subclass that uses these supplies its own values.
     */
    open val topRadius: Float get() = 0f
    open val bottomRadius: Float get() = 0f
    open val bottomMargin: Int get() = 0
    open val isCancelable: Boolean get() = true
    open val isLoadingVisible: Boolean get() = false

    open fun getPanelHeight(): Int = 0
    open fun canDragClose(): Boolean = true
    open fun getStartAlpha(): Float = 0f
    open fun getEndAlpha(): Float = 0f

    /**
     * These hooks are empty, so the page can forward every call to any panel type without checks.
     */
    open fun initViews() {}
    open fun onStart() {}
    open fun onStop() {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onConfigurationChanged(newConfig: Configuration) {}

    open fun showPanel(isShow: Boolean, isNeedAnim: Boolean) {}
    open fun showGuideDialog(showBg: Boolean, showAnim: Boolean) {}
    open fun processFaceView(event: CJPayFaceViewProcessEvent) {}
    open fun showLoading(isLoading: Boolean) {}
    open fun setBtnLoading(loading: Boolean) {}
    open fun setConfirmButtonText(str: String) {}
    open fun toggleCheckBox() {}

    /** Whether the user may go on to the face check (e.g. has ticked the agreement). */
    open fun canProceed(): Boolean = true

    /**
     * The base treats every close as the user's cancel; the page's back key also lands here.
     */
    open fun closeGuide() = panelAction.finishPanel(needTrackCancelClick = true)

    open fun dismissDialogs() {
        // The field is cleared too, so a later showProtocolDialog builds a fresh dialog.
        protocolDialog?.dismissSafely()
        protocolDialog = null
    }

    /** Dismisses the panel's dialogs; the panel runs [finishTask] itself. */
    open fun release(finishTask: (() -> Unit)?, hasAnim: Boolean, isFinishForException: Boolean) = dismissDialogs()

    /** Shows [text] on the confirm button; an empty text (loading) keeps the last one to come back to. */
    fun updateButtonText(text: String) {
        // For example, "Agree" and then "" while loading: the button shows "", and mBtnText stays
        // "Agree" for the restore.
        if (text.isNotEmpty()) mBtnText = text
        setConfirmButtonText(text)
    }

    /** The confirm button with [text]; [isClicked]: the user clicked it. */
    fun setConfirmButtonState(text: String, isClicked: Boolean) {
        updateButtonText(text)
        // Only a click starts the check; a plain text update never does. A click always asks for
        // loading.
        if (isClicked) handleButtonClick(text, showLoading = true)
    }

    /** The agreement row shows for a user who has not signed it and a config that has one. */
    fun inittializeAgreementCheckBox(agreeText: TextView?, checkBox: CJPayCircleCheckBox?) {
        val desc = params?.agreement_desc
        // Signed users, or a blank agreement_desc, get no row. The checkbox starts unticked each
        // time the row is set up.
        if (isSigned || desc.isNullOrBlank()) {
            agreeText.viewGone()
            checkBox.viewGone()
            return
        }
        agreeText?.text = desc
        agreeText.viewVisible()
        checkBox.viewVisible()
        checkBox?.isChecked = false
        // Tapping the text also toggles the box, through the subclass's toggleCheckBox.
        agreeText?.setOnClickListener { toggleCheckBox() }
    }

    /** A guide button: the confirm starts the face check once the user may go on. */
    fun handleButtonClick(buttonName: String, showLoading: Boolean) {
        // Logged before the canProceed check, so blocked clicks are counted as well.
        CJPayFaceLiveLogUtil.logEvent("wallet_alivecheck_fullpage_btn_click", JSONObject().put("button_name", buttonName))
        if (!canProceed()) return
        // Button loading and panel loading are both subclass hooks; the base does nothing for
        // either.
        if (showLoading) {
            setBtnLoading(true)
            showLoading(true)
        }
        // startFace ignores repeat calls, so clicks after the first only log and show loading
        // again.
        faceCheckCallManager.startFace()
    }

    /** "agreement" opens the agreement page of [data] in the SDK's H5 container. */
    fun handleCustomAction(action: String?, data: String?) {
        // Any other action or a blank url is ignored. When no H5 service is registered, nothing
        // opens.
        if (action == "agreement" && !data.isNullOrBlank()) {
            CJPayServiceManager.getInstance().getIService(ICJPayH5Service::class.java)?.startH5(H5ParamBuilder().apply {
                context = mCtx
                url = data
            })
        }
    }

    /** The agreement dialog for a user who has not signed it: agreeing starts the face check. */
    fun showProtocolDialog() {
        // A second call while the dialog is up does nothing; a dismissed dialog is replaced by a
        // new instance.
        if (protocolDialog?.isShowing == true) return
        val dialog = CJPayFaceGuideDialog(mCtx, object : CJPayFaceGuideDialog.FaceGuideDialogAction {
            override val config: CJPayFacePanelPageConfigParams? get() = params
            override val isProtocol: Boolean get() = true
            // Cancel in the dialog ends the whole guide as a user cancel, not just the dialog.
            override fun onCancel() = panelAction.finishPanel(needTrackCancelClick = true)
            override fun onButtonClick(buttonName: String) = handleButtonClick(buttonName, showLoading = true)
            override fun onAction(action: String?, data: String?) = handleCustomAction(action, data)
        })
        protocolDialog = dialog
        // Stored before showing, so dismissDialogs can reach it even if the page closes right
        // away.
        dialog.showSafely(mCtx)
    }
}

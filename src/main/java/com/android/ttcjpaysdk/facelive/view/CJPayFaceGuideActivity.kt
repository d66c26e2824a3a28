/*
 * Hosts one face check from start to end. onCreate takes the pending request from
 * CJPayFaceLiveManager, builds its CJPayFaceCheckCallManager and a CJPayAnimRootView, then picks
 * the half panel or the guide dialog panel. The panel receives the lifecycle calls, the back key
 * and, through the registered observer, the face SDK's camera view. onDestroy cancels any check
 * that has not yet finished, so a check opened here gets an answer even when the page is torn
 * down.
 */
package com.android.ttcjpaysdk.facelive.view

import android.content.res.Configuration
import android.os.Bundle
import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.framework.CJPayAnimRootView
import com.android.ttcjpaysdk.base.framework.event.CJPayFaceViewProcessEvent
import com.android.ttcjpaysdk.facelive.core.CJPayFaceCheckCallManager
import com.android.ttcjpaysdk.facelive.core.CJPayFaceLiveManager
import com.android.ttcjpaysdk.facelive.utils.CJPayFaceLiveLogUtil
import com.android.ttcjpaysdk.facelive.view.panel.CJPayFaceGuideBasePanel
import com.android.ttcjpaysdk.facelive.view.panel.CJPayFaceGuideDialogPanel
import com.android.ttcjpaysdk.facelive.view.panel.CJPayFaceGuideHalfPanel

/**
 * The face guide page of [CJPayFaceLiveManager]'s pending check: the half panel or the guide
 * dialog, then the face SDK. The SDK's camera view goes to the panel; leaving the guide cancels.
 */
class CJPayFaceGuideActivity : BaseActivity() {

    /**
     * Set in onCreate only when a request is pending. onDestroy checks isInitialized because the
     * page may finish before it is set.
     */
    lateinit var request: CJPayFaceLiveManager.FaceGuideRequest
        private set

    lateinit var faceCheckCallManager: CJPayFaceCheckCallManager
        private set

    /**
     * Null when onCreate finished early; every forwarding call below is null-safe for that case.
     */
    var panel: CJPayFaceGuideBasePanel? = null
        private set

    /**
     * Registered in onCreate and unregistered in onDestroy, so camera views reach a panel only
     * while this page lives.
     */
    private val faceViewObserver = object : Observer {
        override fun listEvents(): Array<Class<out BaseEvent>> = arrayOf(CJPayFaceViewProcessEvent::class.java)

        override fun onEvent(event: BaseEvent) {
            panel?.processFaceView(event as CJPayFaceViewProcessEvent)
        }
    }

    /**
     * Returns 0; the content view is set in onCreate with a CJPayAnimRootView instead.
     */
    override fun getLayout(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pending = CJPayFaceLiveManager.pendingRequest
        // With no pending check, the page closes at once and builds neither manager nor panel.
        if (pending == null) {
            finish()
            return
        }
        request = pending
        faceCheckCallManager = CJPayFaceCheckCallManager(this, pending)
        val container = CJPayAnimRootView(this)
        setContentView(container)
        val action = object : CJPayFaceGuideBasePanel.CJPayFaceGuidePanelAction {
            override fun finishPanel(needTrackCancelClick: Boolean) {
                if (needTrackCancelClick) CJPayFaceLiveLogUtil.logEvent("wallet_alivecheck_fullpage_cancel_click", null)
                // With a panel, onCancel is passed to its release as the finish task, so whether
                // and when it runs is up to the panel. The elvis branch calls onCancel directly
                // only when there is no panel.
                panel?.release({ faceCheckCallManager.onCancel() }, false, true) ?: faceCheckCallManager.onCancel()
            }

            // Left empty: nothing on this page reacts to the next button's enabled state.
            override fun setNextEnabled(enabled: Boolean) {}
        }
        EventManager.register(faceViewObserver)
        // The half panel always gets isProtocol true and shows itself at once. The dialog panel is
        // a protocol panel only for a user who has not signed.
        panel = if (CJPayFaceLiveManager.isShowHalfPage(pending.isSigned, pending.config)) {
            CJPayFaceGuideHalfPanel(TYPE_HALF, MODE_GUIDE, container, pending.config, this, action, true).also {
                it.initViews()
                it.showPanel(true, false)
            }
        } else {
            CJPayFaceGuideDialogPanel(PANEL_ID_GUIDE, TYPE_DIALOG, container, pending.config, this, action, !pending.isSigned).also {
                it.showGuideDialog(true, true)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        panel?.onStart()
    }

    override fun onResume() {
        super.onResume()
        panel?.onResume()
    }

    override fun onPause() {
        // The panel is paused and stopped before the activity's own calls, the reverse of start
        // and resume, where the activity goes first.
        panel?.onPause()
        super.onPause()
    }

    override fun onStop() {
        panel?.onStop()
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        panel?.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // With a panel, back closes the guide as a user cancel; the system back runs only when
        // there is no panel.
        panel?.closeGuide() ?: super.onBackPressed()
    }

    override fun onDestroy() {
        // The observer goes first, so no camera view reaches a panel that is being torn down.
        EventManager.unregister(faceViewObserver)
        panel?.dismissDialogs()
        // A page that goes away before the check ended cancels it.
        if (::request.isInitialized) CJPayFaceLiveManager.finish(request, CJPayFaceLiveManager.RESULT_CANCEL, "cancel", null)
        super.onDestroy()
    }

    companion object {
        /**
         * PANEL_ID_GUIDE and TYPE_DIALOG share the value 1 but fill different constructor params.
         */
        const val PANEL_ID_GUIDE = 1
        const val TYPE_DIALOG = 1
        const val TYPE_HALF = 2
        const val MODE_GUIDE = 0
    }
}

/*
 * Controls one face check for one page. startFace looks up the face service and invokes it with
 * the request's params. It sends the SDK's camera view onto the event bus and its loading calls
 * into isLoading. Every ending (success, failure, missing service or cancel) goes through
 * CJPayFaceLiveManager.finish with this request, then finishes the activity. The flags are plain
 * fields read by the page's panels, and startFace runs at most once per instance.
 */
package com.android.ttcjpaysdk.facelive.core

import android.app.Activity
import com.android.ttcjpaysdk.base.eventbus.EventManager
import com.android.ttcjpaysdk.base.framework.event.CJPayFaceViewProcessEvent
import com.android.ttcjpaysdk.base.service.CJPayServiceManager
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckCallback
import com.android.ttcjpaysdk.base.service.ICJPayFaceCheckService
import com.android.ttcjpaysdk.facelive.utils.CJPayFaceLiveLogUtil
import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayDoFaceLive
import org.json.JSONObject

/**
 * Runs the face SDK for the face guide page of [activity] and brings its result back: the SDK's
 * camera view goes to the page's panel as a [CJPayFaceViewProcessEvent], its result ends the check.
 */
class CJPayFaceCheckCallManager(
    private val activity: Activity,
    private val request: CJPayFaceLiveManager.FaceGuideRequest
) {
    /**
     * Mirrors the face SDK's showLoading and dismissLoading calls; it is written only through
     * setLoading.
     */
    var isLoading = false
        private set

    var isInteractionEnabled = true
        private set

    /** The half panel could not embed the camera: the face SDK shows its own full page. */
    var isFullType = false
        private set

    /**
     * Guards startFace, so repeated confirm clicks do not invoke the face SDK twice.
     */
    private var started = false

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setInteractionEnabled(enabled: Boolean) {
        isInteractionEnabled = enabled
    }

    /**
     * A one-way switch: nothing here sets isFullType back to false. Each call also logs the
     * degrade event again.
     */
    fun degradeToFullType() {
        isFullType = true
        CJPayFaceLiveLogUtil.logEvent("wallet_alivecheck_degrade_full_type", null)
    }

    fun onFaceStageChanged(isStart: Boolean, isFullPage: Boolean, type: ICJPayFaceCheckCallback.FaceStageType) {
        CJPayFaceLiveLogUtil.logEvent(
            "wallet_alivecheck_stage",
            JSONObject().put("stage", type.name).put("is_start", isStart).put("is_full_page", isFullPage)
        )
    }

    /** The check ended; success is the face SDK's errorCode 0. */
    fun onFaceLiveResult(success: Boolean, code: String, msg: String, data: String? = null) {
        // An empty message falls back to the code; for example, a failure with code "-1" and msg
        // "" reports "-1". finish ignores the call if this request is no longer the pending one.
        CJPayFaceLiveManager.finish(
            request, if (success) CJPayFaceLiveManager.RESULT_SUCCESS else CJPayFaceLiveManager.RESULT_FAIL,
            msg.ifEmpty { code }, data
        )
        // The page closes after every result. Its onDestroy then calls finish again, which returns
        // early because the request was already cleared.
        activity.finish()
    }

    fun onCancel() {
        CJPayFaceLiveManager.finish(request, CJPayFaceLiveManager.RESULT_CANCEL, "cancel", null)
        activity.finish()
    }

    /** Starts the face SDK once; without one the check fails. */
    fun startFace() {
        if (started) return
        started = true
        val service = CJPayServiceManager.getInstance().getIService(ICJPayFaceCheckService::class.java)
        // When no face service is registered, the check fails at once with code "-1" and the face
        // SDK is never invoked.
        if (service == null) {
            onFaceLiveResult(false, "-1", "no face service")
            return
        }
        service.invokeFace(activity, request.faceParams, object : TTCJPayDoFaceLive.TTCJPayFaceLiveCallback {
            override fun faceGuideBg() = null
            override fun titleIcon() = null
            override fun ueType() = null
            override fun uiType() = null
            override fun getActivity(): Activity = activity
            // The camera view is not attached here. The event reaches CJPayFaceGuideActivity's
            // observer, which passes it to the current panel.
            override fun onCreateView(view: TTCJPayDoFaceLive.ICJPayFaceView?) = EventManager.notify(CJPayFaceViewProcessEvent(view))
            override fun showLoading() = setLoading(true)
            override fun dismissLoading() = setLoading(false)
            override fun showDialog(params: TTCJPayDoFaceLive.CJPayFaceDialogParams?): Boolean = false
            override fun onResult(result: JSONObject?) {
                // A null result and a missing errorCode both count as -1, so only an explicit
                // errorCode 0 is success. The raw JSON text is passed on as data.
                val code = result?.optInt("errorCode", -1) ?: -1
                onFaceLiveResult(code == 0, code.toString(), result?.optString("errorMsg").orEmpty(), result?.toString())
            }
        })
    }
}

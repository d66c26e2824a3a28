/*
 * The entry point and single slot of the face check. startFaceGuide parses the config, cancels any
 * check still waiting, stores the new FaceGuideRequest as pendingRequest and opens
 * CJPayFaceGuideActivity, which takes the request from that slot. finish compares against the slot
 * by identity and clears it before calling back, so each request's callback fires once. Results
 * from a replaced request are dropped, and only one check can be pending at a time.
 */
package com.android.ttcjpaysdk.facelive.core

import android.content.Context
import com.android.ttcjpaysdk.base.CJPayHostInfo
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.router.CJPayRouterAPI
import com.android.ttcjpaysdk.facelive.data.CJPayFacePanelPageConfigParams
import com.android.ttcjpaysdk.facelive.view.CJPayFaceGuideActivity

/**
 * The SDK's face check: the face guide page (half panel or dialog, with the agreement for a user
 * who has not signed it) and then the face SDK, whose result goes to the caller.
 */
object CJPayFaceLiveManager {
    const val RESULT_SUCCESS = 0
    const val RESULT_CANCEL = 1
    const val RESULT_FAIL = 2

    fun interface FaceGuideCallback {
        /** [code] is RESULT_*; [data] the face SDK's result JSON text when it ran. */
        fun onResult(code: Int, msg: String, data: String?)
    }

    /** One face check: the face SDK params, whether the user signed the agreement, the guide's config. */
    class FaceGuideRequest(
        val faceParams: Map<String, String>,
        val isSigned: Boolean,
        val config: CJPayFacePanelPageConfigParams?,
        val callback: FaceGuideCallback
    )

    /** The check that the face guide page runs; null when none. */
    @JvmStatic
    var pendingRequest: FaceGuideRequest? = null
        /**
         * Set only by startFaceGuide and cleared only by finish.
         */
        private set

    /** The half panel is for configs that ask for it; others get the guide dialog. */
    @JvmStatic
    fun isShowHalfPage(isSigned: Boolean, params: CJPayFacePanelPageConfigParams?): Boolean =
        params?.page_style == "half"

    @JvmStatic
    fun startFaceGuide(context: Context?, faceParams: Map<String, String>, isSigned: Boolean, configParams: String?, callback: FaceGuideCallback) {
        val config = configParams?.let { CJPayJsonParser.fromJson(it, CJPayFacePanelPageConfigParams::class.java) }
        // The old caller is told RESULT_CANCEL before its request is replaced, so later finish
        // calls for it no longer match and are ignored.
        pendingRequest?.callback?.onResult(RESULT_CANCEL, "replaced by a new face check", null)
        pendingRequest = FaceGuideRequest(faceParams, isSigned, config, callback)
        // A null context falls back to the host's application context.
        CJPayRouterAPI.getInstance().build(CJPayFaceGuideActivity::class.java).navigation(context ?: CJPayHostInfo.applicationContext)
    }

    /** The face check of [request] ended: its caller gets the result once. */
    @JvmStatic
    fun finish(request: FaceGuideRequest, code: Int, msg: String, data: String?) {
        // An identity check: a stale page finishing an old request cannot deliver a second result
        // or clear a newer check.
        if (pendingRequest !== request) return
        // Cleared before the callback, so a callback that starts a new check keeps its fresh slot.
        pendingRequest = null
        request.callback.onResult(code, msg, data)
    }
}

/*
 * A holder class with no members of its own, only nested types. They cover the callback the face
 * flow uses to ask for its look and hosting activity and to report its result, the embeddable face
 * view with its lifecycle hooks, the dependency that feeds it image frames, and empty classes for
 * the UE type, the UI type and the dialog parameters.
 */
package com.android.ttcjpaysdk.ttcjpayapi

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.SurfaceView
import android.view.View
import org.json.JSONObject

/**
 * The host-facing types of the face-liveness check: what the SDK hands the face module and what it
 * gets back from it.
 */
class TTCJPayDoFaceLive {

    interface TTCJPayFaceLiveCallback {
        fun faceGuideBg(): Drawable?
        fun titleIcon(): Drawable?
        fun ueType(): CJPayFaceUEType?
        fun uiType(): CJPayFaceUIType?
        fun getActivity(): Activity?
        fun onCreateView(view: ICJPayFaceView?)
        fun showLoading()
        fun dismissLoading()
        fun showDialog(params: CJPayFaceDialogParams?): Boolean
        fun onResult(result: JSONObject?)
    }

    class CJPayFaceUEType

    class CJPayFaceUIType

    class CJPayFaceDialogParams

    /**
     * onPause, onResume, onBackPressed and release default to doing nothing; an implementation
     * must supply only view, setSize, setVeDependency and setCallback.
     */
    interface ICJPayFaceView {
        /** The camera view to embed; null when the SDK has none. */
        val view: View?
        fun onPause() {}
        fun onResume() {}
        fun onBackPressed() {}
        fun release() {}
        fun setSize(width: Int, height: Int)
        fun setVeDependency(dependency: ICJPayFaceVEDependency)
        fun setCallback(callback: ICJPayFaceViewCallback)
    }

    interface ICJPayFaceVEDependency {
        fun release()
        fun init(surfaceView: SurfaceView)
        fun setImage(data: ByteArray?, width: Int, height: Int)
    }

    interface ICJPayFaceViewCallback {
        fun onEnd()
    }
}

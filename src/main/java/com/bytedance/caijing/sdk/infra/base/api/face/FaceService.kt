/*
 * Declares the virtual camera calls the SDK makes: initVirtual answers through a typed callback,
 * init takes the preview surface, and setImage takes one frame with its size.
 */
package com.bytedance.caijing.sdk.infra.base.api.face

import android.view.SurfaceView

/** The face-check SDK's virtual camera (outside system). Registered by the host when it has one. */
interface FaceService {
    /** Loads the resources for [models]; [callback] gets whether that worked. */
    fun initVirtual(models: List<String>, callback: IFaceServiceCallback<Boolean>)

    fun init(surfaceView: SurfaceView)

    /** One camera frame. */
    fun setImage(data: ByteArray?, width: Int, height: Int)

    fun release()

    /**
     * Generic, so one callback type can serve any result type; initVirtual uses it with Boolean.
     */
    interface IFaceServiceCallback<T> {
        fun callback(result: T)
    }

    companion object {
        /** Code and message answered when no face plugin is there. */
        val FACE_PLUGIN_DEFAULT_ERROR = Pair(-1, "face plugin is not available")
    }
}

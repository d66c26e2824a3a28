/*
 * Stands in for the face SDK's virtual camera (outside system): its effect resources can't be
 * loaded here, so initVirtual answers false, and a camera surface gets no frames.
 */
package com.bytedance.caijing.sdk.infra.base.api.face

import android.view.SurfaceView

class FaceServiceStandIn : FaceService {
    override fun initVirtual(models: List<String>, callback: FaceService.IFaceServiceCallback<Boolean>) = callback.callback(false)

    override fun init(surfaceView: SurfaceView) {}

    override fun setImage(data: ByteArray?, width: Int, height: Int) {}

    override fun release() {}
}

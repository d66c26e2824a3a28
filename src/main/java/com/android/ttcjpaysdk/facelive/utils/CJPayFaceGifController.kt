/*
 * Delegates GIF loading to FrescoGifService. The service is fetched through getServiceNonNull on
 * every access rather than cached, and the listener may be null.
 */
package com.android.ttcjpaysdk.facelive.utils

import android.widget.ImageView
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

/** Loads the face guide's scan animation through the image service. */
class CJPayFaceGifController {
    fun loadFaceGifIcon(view: ImageView, url: String, listener: ImageLoadListener?) = frescoGifService.loadImage(view, url, listener)

    companion object {
        @JvmStatic
        val frescoGifService: FrescoGifService
            get() = CJServiceManager.getServiceNonNull(FrescoGifService::class.java)
    }
}

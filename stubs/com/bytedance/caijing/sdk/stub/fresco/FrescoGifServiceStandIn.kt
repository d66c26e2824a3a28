/*
 * Stands in for the host's Fresco image library (FrescoGifService), which can't be had: a plain
 * image loader over the SDK's own ImageLoader. It loads still images into plain ImageViews; a GIF
 * shows its first frame, played once.
 */
package com.bytedance.caijing.sdk.stub.fresco

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.android.ttcjpaysdk.base.imageloader.ImageLoader
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener

/**
 * Every loadImage overload goes through load, which asks the SDK's ImageLoader, sets a non-null
 * bitmap on the view and then reports through its own listener; startGif sets the placeholder and
 * ignores loopCount.
 */
class FrescoGifServiceStandIn : FrescoGifService {
    private fun load(view: ImageView, url: String, done: (Bitmap?) -> Unit) {
        ImageLoader.getInstance().loadImage(url, object : ImageLoader.OnImageLoaderListener {
            override fun loadFinished(bitmap: Bitmap?) {
                if (bitmap != null) view.setImageBitmap(bitmap)
                done(bitmap)
            }
        })
    }

    override fun getSimpleDraweeView(context: Context?): ImageView? = context?.let { ImageView(it) }

    override fun getCacheImageWithUrl(context: Context, url: String): Bitmap? = null

    override fun loadImage(view: ImageView, url: String, listener: ImageLoadListener?) = load(view, url) {
        if (it != null) listener?.onFinalImageSet(url, null) else listener?.onFailure(url, IllegalStateException("load failed: $url"))
    }

    override fun loadImage(view: ImageView, url: String, callback: FrescoGifService.FrescoLoadCallBack?) = load(view, url) {
        if (it != null) callback?.onSuccess(it) else callback?.onFailed(IllegalStateException("load failed: $url"))
    }

    override fun loadImage(view: ImageView, url: String, onResult: (Boolean) -> Unit) = load(view, url) { onResult(it != null) }

    override fun startGif(
        context: Context?,
        view: ImageView?,
        uri: Uri,
        placeholder: Drawable?,
        loopCount: Int,
        callback: FrescoGifService.FrescoLoadCallBack?
    ) {
        if (view == null) {
            callback?.onFailed(IllegalArgumentException("no view"))
            return
        }
        placeholder?.let { view.setImageDrawable(it) }
        loadImage(view, uri.toString(), callback)
    }
}

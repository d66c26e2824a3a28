/*
 * Wraps the base loader's listener in a Kotlin callback; preload and displayImage both go through
 * load, and display adds a hop to the view's thread.
 */
package com.bytedance.ttcjpaysdk.code.common.image

import android.graphics.Bitmap
import android.widget.ImageView
import com.android.ttcjpaysdk.base.imageloader.ImageLoader as BaseImageLoader

/** The code pages' image loads, over the SDK's image loader (which caches what it loaded). */
object ImageLoader {
    /** Loads [url]; [callback] gets the bitmap, or null when it could not be loaded. [tag] names the load in logs. */
    @JvmStatic
    fun load(url: String?, tag: String, callback: (Bitmap?) -> Unit) {
        BaseImageLoader.getInstance().loadImage(url, object : BaseImageLoader.OnImageLoaderListener {
            override fun loadFinished(bitmap: Bitmap?) = callback(bitmap)
        })
    }

    /** Loads [url] into the cache ahead of its use. */
    @JvmStatic
    fun preload(url: String?) = load(url, "preload") {}

    @JvmStatic
    fun displayImage(view: ImageView, url: String?) {
        // The bitmap is set through view.post so it lands on the UI thread whatever thread the
        // loader answers on; a null bitmap leaves the old image in place.
        load(url, "display") { bitmap -> if (bitmap != null) view.post { view.setImageBitmap(bitmap) } }
    }
}

/*
 * Declares the image loading the SDK takes from the host: a view factory, a cache lookup, GIF
 * playback, and three loadImage overloads that differ only in how the result is reported.
 */
package com.bytedance.caijing.sdk.infra.base.api.fresco

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

/**
 * The host's image library (Fresco: network images and animated GIFs). Registered by the host when
 * it has one.
 */
interface FrescoGifService {
    /** A view that shows images loaded by this service. */
    fun getSimpleDraweeView(context: Context?): ImageView?

    /** The image of [url] when already in the cache. */
    fun getCacheImageWithUrl(context: Context, url: String): Bitmap?

    fun loadImage(view: ImageView, url: String, listener: ImageLoadListener?)

    /**
     * With a bare null as the third argument, Kotlin cannot choose between the two nullable
     * listener overloads, so callers must give the null a type.
     */
    fun loadImage(view: ImageView, url: String, callback: FrescoLoadCallBack?)

    /** [onResult] gets whether the image loaded. */
    fun loadImage(view: ImageView, url: String, onResult: (Boolean) -> Unit)

    /** Plays the GIF at [uri] in [view] [loopCount] times, showing [placeholder] until it loads. */
    fun startGif(
        context: Context?,
        view: ImageView?,
        uri: Uri,
        placeholder: Drawable?,
        loopCount: Int,
        callback: FrescoLoadCallBack?
    )

    interface FrescoLoadCallBack {
        // drawable is typed Any?, so callers cast it to the type they need.
        fun onSuccess(drawable: Any?)

        fun onFailed(throwable: Throwable?)
    }
}

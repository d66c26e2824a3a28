/*
 * Shares one lazily built loader through getInstance, so its bitmap cache and main-thread handler
 * serve every caller. All loadImage overloads go through load, which answers from the cache or
 * fetches on CJPayThreadPool. The ImageView overload also tags the view with its url so that only
 * the newest request may fill it.
 */
package com.android.ttcjpaysdk.base.imageloader

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import com.android.ttcjpaysdk.base.ktextension.isAlive
import com.android.ttcjpaysdk.base.utils.CJPayThreadPool
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads images from http(s) URLs on a background thread, decodes them and hands the bitmap over on
 * the main thread. Decoded bitmaps are kept in a memory cache of about 1/8 of the heap.
 */
class ImageLoader private constructor() {

    interface OnImageLoaderListener {
        fun loadFinished(bitmap: Bitmap?)
    }

    interface OnImageLoaderStatusListener {
        fun loadSuccess(bitmap: Bitmap?)
        fun loadError(bitmap: Bitmap?)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Both the budget and sizeOf count KiB. A 256 MiB heap gives a budget of 32768, and a
     * 1000×1000 bitmap at 4 bytes per pixel counts 3906, so about eight such bitmaps fit.
     */
    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    /** Calls [onResult] on the main thread with the bitmap, or null when it could not be had. */
    private fun load(url: String?, onResult: (Bitmap?) -> Unit) {
        // A null or empty url, like the cache hit below, answers synchronously on the calling
        // thread rather than through the handler.
        if (url.isNullOrEmpty()) {
            onResult(null)
            return
        }
        cache.get(url)?.let {
            onResult(it)
            return
        }
        CJPayThreadPool.execute(Runnable {
            val bitmap = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    // getInputStream throws on an HTTP error status, and decodeStream gives null
                    // for a body that isn't an image. Both cases end as a null result, and
                    // disconnect still runs.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            // Only successes are cached, so a failed url is fetched again next time. Two
            // concurrent misses on one url both fetch, and the later put wins.
            bitmap?.let { cache.put(url, it) }
            mainHandler.post { onResult(bitmap) }
        })
    }

    fun loadImage(url: String?, listener: OnImageLoaderListener?) = load(url) { listener?.loadFinished(it) }

    fun loadImage(url: String?, listener: OnImageLoaderStatusListener?) = load(url) {
        if (it != null) listener?.loadSuccess(it) else listener?.loadError(null)
    }

    /**
     * Shows the image at [url] in [view] if [activity] is still alive when it arrives. Returns the
     * view when a load started, or null (nothing done) for a missing view or url or a dead activity.
     */
    fun loadImage(activity: Activity?, url: String?, view: ImageView?): ImageView? {
        if (view == null || url.isNullOrEmpty() || (activity != null && !activity.isAlive())) return null
        // This replaces any tag the view already held. The callback compares view.tag with its url
        // to drop stale results.
        view.tag = url
        load(url) { bitmap ->
            // a later load into the same view wins
            if (bitmap != null && view.tag == url && (activity == null || activity.isAlive())) view.setImageBitmap(bitmap)
        }
        return view
    }

    companion object {
        private const val TIMEOUT_MS = 15_000

        private val sharedInstance by lazy { ImageLoader() }

        @JvmStatic
        fun getInstance(): ImageLoader = sharedInstance
    }
}

/** Shows the image at [url] in this view (see [ImageLoader.loadImage]). */
fun ImageView.loadImage(url: String?) {
    ImageLoader.getInstance().loadImage(null, url, this)
}

/**
 * The extension above also compiles to a static loadImage(ImageView, String) in this file's class;
 * JvmName keeps the two apart for the JVM.
 */
@JvmName("loadImageInto")
fun loadImage(view: ImageView?, url: String?) {
    view?.loadImage(url)
}

/*
 * Every load path goes through ensureView, which creates the inner view once, applies any stored
 * options and adds it to fill the frame. Options are kept so that a view made later still gets
 * them; url loading goes to the image service.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageOptions
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

/**
 * A place for a network image: the image view is made by the host's image service when it has one
 * (a plain ImageView otherwise), on the first load. Options set before then apply to it.
 */
class ImageViewStub @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var options: ImageOptions? = null
    private var imageView: ImageView? = null

    /**
     * Looked up on each use, not cached.
     */
    private fun service(): FrescoGifService? = CJServiceManager.getService(FrescoGifService::class.java)

    /**
     * Returns the existing view when there is one, so the service is asked for a view only the
     * first time.
     */
    private fun ensureView(): ImageView = imageView ?: (service()?.getSimpleDraweeView(context) ?: ImageView(context)).also { view ->
        options?.let { apply(view, it) }
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView = view
    }

    private fun apply(view: ImageView, options: ImageOptions) {
        options.scaleType?.let { view.scaleType = it }
        options.placeholderImage?.let { view.setImageDrawable(it) }
    }

    /** Options of the image view; shows the placeholder at once. */
    fun loadImage(options: ImageOptions) {
        this.options = options
        apply(ensureView(), options)
    }

    fun loadImage(url: String, listener: ImageLoadListener?) {
        val view = ensureView()
        // Without an image service the view exists but no url is loaded, leaving the placeholder
        // if one was set.
        service()?.loadImage(view, url, listener)
    }

    fun load(url: String) = loadImage(url, null)

    /** Loads [url] when there is one. */
    fun loadCommonImage(url: String?) {
        // Null or empty urls are skipped, so the placeholder stays.
        if (!url.isNullOrEmpty()) load(url)
    }
}

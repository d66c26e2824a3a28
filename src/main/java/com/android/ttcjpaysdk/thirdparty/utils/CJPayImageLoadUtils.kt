/*
 * Two argument orders of the same call; both pass the url and view to the shared ImageLoader with
 * a null first argument.
 */
package com.android.ttcjpaysdk.thirdparty.utils

import android.widget.ImageView
import com.android.ttcjpaysdk.base.imageloader.ImageLoader

/** Loads images into the cashier's views through the SDK's image loader. */
object CJPayImageLoadUtils {
    @JvmStatic
    fun loadImage(view: ImageView?, url: String?) {
        ImageLoader.getInstance().loadImage(null, url, view)
    }

    @JvmStatic
    fun loadImage(url: String?, view: ImageView?) = loadImage(view, url)
}

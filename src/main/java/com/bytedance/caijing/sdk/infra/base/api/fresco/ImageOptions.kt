package com.bytedance.caijing.sdk.infra.base.api.fresco

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** How an image view shows a loaded image: on failure, scaled, as a circle, and before it loads. */
class ImageOptions(
    val failureImage: Drawable? = null,
    val scaleType: ImageView.ScaleType? = null,
    val roundAsCircle: Boolean = false,
    val placeholderImage: Drawable? = null
)

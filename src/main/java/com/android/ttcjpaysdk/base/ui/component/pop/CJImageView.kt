/*
 * Image view that hands itself and a non-empty url to an image service looked up from the service
 * manager, which loads the picture into it. A null or empty url, or no registered service, leaves
 * the current image unchanged. Load results are received but ignored.
 */
package com.android.ttcjpaysdk.base.ui.component.pop

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.api.fresco.ImageLoadListener
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

/** ImageView that loads its picture from a url through the image service, when one is registered. */
open class CJImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    fun loadImage(url: String?) {
        if (url.isNullOrEmpty()) return
        CJServiceManager.getService(FrescoGifService::class.java)?.loadImage(this, url, object : ImageLoadListener {
            override fun onFinalImageSet(imageUri: String?, animatable: Animatable?) {}
            override fun onFailure(imageUri: String?, throwable: Throwable?) {}
        })
    }
}

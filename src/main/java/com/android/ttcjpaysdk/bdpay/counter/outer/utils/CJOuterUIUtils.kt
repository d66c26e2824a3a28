/*
 * Builds one styled line in a TextView from a list of UI components. Text items are appended with
 * an optional foreground color. Each picture or icon item becomes one character covered by an
 * image span that first shows a shared placeholder drawable. The text is set once after the loop.
 * For each image, the loader callback later finds its span by identity in the same builder, swaps
 * in a span holding the loaded bitmap, and sets the whole builder on the view again.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.ttcjpaysdk.base.imageloader.ImageLoader
import com.android.ttcjpaysdk.base.ui.CJPayCenterAlignImageSpan
import com.android.ttcjpaysdk.base.ui.data.CJPayUIComponent
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

object CJOuterUIUtils {
    /**
     * imageSize is the width of every image and the placeholder's height, imageSpanWidth becomes
     * the loaded bitmap's height, and marginWidth is passed to each image span; a null list leaves
     * the view with empty text.
     */
    fun applyTextImageSpans(
        textView: TextView, stringPropList: ArrayList<CJPayUIComponent>?,
        imageSize: Int, imageSpanWidth: Int, marginWidth: Int
    ) {
        // This builder is shared by the loop below and by every load callback, which look up spans
        // in it later; all image spans created here share one placeholder drawable instance.
        val spannableStringBuilder = SpannableStringBuilder()

        // 占位图加载失败时仍继续排版，图片位置使用空 drawable
        val placeholderDrawable: Drawable = ContextCompat.getDrawable(
            textView.context, R.drawable.cj_pay_ic_default_image_placeholder_span_icon_failed
        ) ?: ColorDrawable(Color.TRANSPARENT)

        // If the placeholder cannot be loaded, image spans are built with an empty drawable and
        // layout still goes on.
        placeholderDrawable.setBounds(0, 0, imageSize, imageSize)

        // 图片加载成功后，用真实图片替换占位 span
        val loadImageWhenSuccess =
            { centerAlignImageSpan: CJPayCenterAlignImageSpan, iconUrl: String ->
                ImageLoader.getInstance().loadImage(iconUrl, object : ImageLoader.OnImageLoaderListener {
                    override fun loadFinished(bitmap: Bitmap?) {
                        // A null bitmap leaves the placeholder span in place.
                        if (bitmap != null) {
                            // The span is located by identity; getSpanStart and getSpanEnd return
                            // -1 once it is no longer attached to this builder, and then nothing
                            // is changed.
                            val imageStartIndex =
                                spannableStringBuilder.getSpanStart(centerAlignImageSpan)
                            val imageEndIndex =
                                spannableStringBuilder.getSpanEnd(centerAlignImageSpan)
                            if (imageStartIndex != -1 && imageEndIndex != -1) {
                                val drawable: Drawable =
                                    BitmapDrawable(null, bitmap)

                                drawable.setBounds(0, 0, imageSize, imageSpanWidth)
                                // The old span is removed before the new one is set on the same
                                // range, so the character never carries two image spans.
                                spannableStringBuilder.removeSpan(centerAlignImageSpan)

                                // Repeats the choice made when the placeholder was created: an
                                // image at index 0 gets 0 as its first margin argument, and any
                                // later image gets marginWidth for both.
                                when (imageStartIndex) {
                                    0 -> {
                                        spannableStringBuilder.setSpan(
                                            CJPayCenterAlignImageSpan(
                                                drawable,
                                                0,
                                                marginWidth
                                            ), imageStartIndex, imageEndIndex,
                                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                        )
                                    }

                                    else -> {
                                        spannableStringBuilder.setSpan(
                                            CJPayCenterAlignImageSpan(
                                                drawable,
                                                marginWidth,
                                                marginWidth
                                            ), imageStartIndex, imageEndIndex,
                                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                        )
                                    }
                                }

                                // The updated builder is set on the view again and layout is
                                // requested, since the loaded image's height (imageSpanWidth) can
                                // differ from the placeholder's (imageSize).
                                textView.text = spannableStringBuilder
                                textView.requestLayout()
                            }
                        }
                    }
                })
            }
        // Text and images keep list order; unknown types are skipped.
        stringPropList?.forEach { prop ->
            when (prop.type) {
                "text" -> {
                    spannableStringBuilder.append(prop.text)
                    if (prop.color.isNotEmpty()) {
                        try {
                            val textColor = Color.parseColor(prop.color)
                            // The color span covers only the text just appended: with "ab" already
                            // in the builder and prop.text "xyz", the range is 2 to 5.
                            spannableStringBuilder.setSpan(
                                ForegroundColorSpan(textColor),
                                spannableStringBuilder.length - prop.text.length,
                                spannableStringBuilder.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        } catch (e: Exception) {
                            // An unparsable color is logged and the text keeps the view's default
                            // color.
                            CJLogger.e("textImageSpan", "parseColor error: ${prop.color}")
                        }
                    }
                }

                "picture", "icon" -> {
                    // Each image takes exactly one character of the text, which the image span
                    // then covers.
                    spannableStringBuilder.append("图")
                    val centerAlignImageSpan: CJPayCenterAlignImageSpan =
                        if (spannableStringBuilder.length - 1 == 0) {
                            CJPayCenterAlignImageSpan(placeholderDrawable, 0, marginWidth)
                        } else {
                            CJPayCenterAlignImageSpan(
                                placeholderDrawable,
                                marginWidth,
                                marginWidth
                            )
                        }

                    spannableStringBuilder.setSpan(
                        centerAlignImageSpan,
                        spannableStringBuilder.length - 1,
                        spannableStringBuilder.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // The placeholder span object is handed to the callback, which uses it as the
                    // key to find and replace it.
                    loadImageWhenSuccess(centerAlignImageSpan, prop.url)
                }

                else -> {}
            }
        }
        // Text and placeholders appear at once; loaded images are applied through the callback
        // above, which sets the text again.
        textView.text = spannableStringBuilder
    }
}

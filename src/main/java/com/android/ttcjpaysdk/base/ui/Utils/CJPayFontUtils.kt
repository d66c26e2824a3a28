/*
 * Both methods give the system's medium sans-serif face from Typeface.create, so the look follows
 * the device's fonts; a null view is skipped.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

/**
 * The SDK's number font (a medium-weight face for amounts). The brand font file is not bundled,
 * so the system's medium sans-serif stands in.
 */
object CJPayFontUtils {
    @JvmStatic
    fun getTypefaceDouYinMedium(context: Context?): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    @JvmStatic
    fun setDouYinMediumTypeface(context: Context?, view: TextView?) {
        view?.typeface = getTypefaceDouYinMedium(context)
    }
}

/*
 * Sets a TextView's paint to fill and stroke, so each glyph's outline thickens by the stroke
 * width.
 */
package com.android.ttcjpaysdk.base.utils

import android.graphics.Paint
import android.widget.TextView

/** Draws a text view's glyphs with a stroke, which looks bold for fonts that have no bold face. */
object CJPayFakeBoldUtils {
    private const val STROKE_WIDTH = 0.8f

    @JvmStatic
    fun fakeBold(view: TextView?) {
        val paint = view?.paint ?: return
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = STROKE_WIDTH
        // Changing the paint alone does not redraw the view.
        view.invalidate()
    }
}

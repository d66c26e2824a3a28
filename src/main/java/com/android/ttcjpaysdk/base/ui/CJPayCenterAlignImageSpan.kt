/*
 * getSize reserves width for the image plus margins and widens the line's font metrics when the
 * image is taller than the text. draw then places the image so its centre meets the text's centre
 * relative to the baseline.
 */
package com.android.ttcjpaysdk.base.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image in text, centred on the text line, with [leftMargin] and [rightMargin] (px) of space
 * on its sides. The drawable's bounds give its size.
 */
class CJPayCenterAlignImageSpan(
    drawable: Drawable,
    private val leftMargin: Int,
    private val rightMargin: Int
) : ImageSpan(drawable) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val textFm = paint.fontMetricsInt
            // ascent is negative, so this is the text middle's offset from the baseline: ascent
            // -30 and descent 10 give -10.
            val center = (textFm.descent + textFm.ascent) / 2
            val half = bounds.height() / 2
            // With that text, a 60px image spans -40 to 20, so ascent becomes -40 and descent 20,
            // and the line grows to fit the image.
            fm.ascent = minOf(textFm.ascent, center - half)
            fm.descent = maxOf(textFm.descent, center + half)
            fm.top = fm.ascent
            fm.bottom = fm.descent
        }
        return leftMargin + bounds.width() + rightMargin
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val image = drawable
        val fm = paint.fontMetricsInt
        val transY = y + (fm.descent + fm.ascent) / 2 - image.bounds.height() / 2
        canvas.save()
        canvas.translate(x + leftMargin, transY.toFloat())
        image.draw(canvas)
        canvas.restore()
    }
}

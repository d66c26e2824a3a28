/*
 * Lets the std UI components draw a debug outline and their tag name when the global drawEnabled
 * flag is on; one paint is shared by every call.
 */
package com.android.ttcjpaysdk.base.ui.component.base

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * Debug overlay of the std UI components: when switched on, each component draws its bounds and
 * its tag name over itself.
 */
object StdUIbaseDraw {
    @JvmStatic
    var drawEnabled = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        textSize = 20f
    }

    @JvmStatic
    fun isDrawEnabled(): Boolean = drawEnabled

    @JvmStatic
    fun draw(canvas: Canvas, width: Int, height: Int, tagName: String?) {
        if (!drawEnabled) return
        // width - 1 keeps the stroke inside the view, e.g. width 100 draws x from 0 to 99.
        canvas.drawRect(0f, 0f, width - 1f, height - 1f, paint)
        // Putting the baseline at the text size, 20 px, places the top of the name near the view's
        // top edge.
        tagName?.let { canvas.drawText(it, 2f, paint.textSize, paint) }
    }
}

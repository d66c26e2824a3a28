/*
 * Horizontal row built in code rather than from a layout: a hidden 14 dp icon, the tips text and a
 * "›" arrow, all in white on a dark rounded background. Callers fill it with setTips and
 * setLeftIcon. The child views are public, so they can be styled further.
 */
package com.android.ttcjpaysdk.base.ui.component.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Popover content: an optional left icon, the tips text and a trailing link arrow, on a dark rounded
 * background.
 */
open class CJLinkPopoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val density = resources.displayMetrics.density
    /**
     * Starts GONE so the tips text sits at the left edge until a setLeftIcon call reveals the
     * icon.
     */
    val ivIcon = ImageView(context).apply { visibility = GONE }
    val tvTips = TextView(context).apply {
        textSize = 13f
        setTextColor(Color.WHITE)
    }
    val ivArrow = TextView(context).apply {
        text = "›"
        textSize = 13f
        setTextColor(Color.WHITE)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#CC000000"))
            cornerRadius = 6 * density
        }
        // Children are added left to right as icon, tips, arrow; the icon gets a fixed 14 dp
        // square and the other two wrap their content.
        addView(ivIcon, LayoutParams((14 * density).toInt(), (14 * density).toInt()))
        addView(tvTips, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(ivArrow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTips(text: CharSequence?) {
        tvTips.text = text
    }

    /**
     * Both overloads are open to subclasses and both make the icon visible; nothing in this class
     * hides it again.
     */
    open fun setLeftIcon(drawableRes: Int) {
        ivIcon.setImageResource(drawableRes)
        ivIcon.visibility = VISIBLE
    }

    open fun setLeftIcon(drawable: Drawable) {
        ivIcon.setImageDrawable(drawable)
        ivIcon.visibility = VISIBLE
    }
}

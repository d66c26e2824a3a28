/*
 * The title and close icon sit in one horizontal row. closeView is public so a click listener can
 * be set on it from outside.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The home page's notice board: one line of reminder text and a close button. */
class NoticeBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val titleView = TextView(context)
    val closeView = ImageView(context).apply { contentDescription = "close" }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Width 0 with weight 1 gives the title all the width the icon leaves.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // A 20dp square in pixels, for example 60 at density 3.0.
        val size = (20 * resources.displayMetrics.density).toInt()
        addView(closeView, LayoutParams(size, size))
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
    }
}

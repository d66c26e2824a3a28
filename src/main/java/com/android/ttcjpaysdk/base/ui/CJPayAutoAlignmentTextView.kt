/*
 * Picks the gravity from the line count of the first measure pass. It measures again only when the
 * gravity changes, so a text whose line count stays the same costs no extra pass.
 */
package com.android.ttcjpaysdk.base.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that centres a text fitting on one line and aligns a longer, wrapped text to the start.
 */
open class CJPayAutoAlignmentTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // layout is null before the first layout, which counts as one line and centres the text.
        val wanted = if ((layout?.lineCount ?: 0) > 1) Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
        if (gravity != wanted) {
            gravity = wanted
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}

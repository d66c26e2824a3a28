/*
 * A FrameLayout that stacks a centred label over a centred spinner and switches between them.
 * showLoading hides the label, shows the spinner and disables the button, and hideLoading undoes
 * all three. The label's text comes from android:text in the layout or from buttonText, and its
 * look from the setters.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A button that can show a spinner in place of its text while its action runs. */
open class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Fills the whole button (see init), so centring its gravity centres the text in the button.
     */
    val textView = TextView(context).apply { gravity = Gravity.CENTER }
    val progressBar = ProgressBar(context).apply { visibility = View.GONE }

    var buttonText: String
        get() = textView.text?.toString() ?: ""
        set(value) {
            textView.text = value
        }

    init {
        // The order of addView sets the drawing order: the spinner is added second, so it draws
        // above the label.
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Clickable so the button takes touches and its background can show a pressed state.
        isClickable = true
        // The text a layout gives it (android:text).
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            getText(0)?.let { textView.text = it }
            // A TypedArray must be recycled after use. Index 0 is android.R.attr.text, the only
            // attribute asked for.
            recycle()
        }
    }

    fun showLoading() {
        // INVISIBLE rather than GONE, so the label keeps its space and the button keeps its size
        // while the spinner shows.
        textView.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
        // A disabled clickable view still takes touches but performs no click, so the action
        // cannot start again while loading.
        isEnabled = false
    }

    fun setButtonTextBold() = textView.setTypeface(null, android.graphics.Typeface.BOLD)

    /** The text colours and background of the button's states. */
    fun setButtonPressedState(textColors: android.content.res.ColorStateList?, background: android.graphics.drawable.Drawable?) {
        textColors?.let { textView.setTextColor(it) }
        // A null background clears the current one. A null textColors leaves the current text
        // colour as it is.
        this.background = background
    }

    fun setLoadingIndeterminateDrawable(drawable: android.graphics.drawable.Drawable?) {
        progressBar.indeterminateDrawable = drawable
    }

    fun hideLoading() {
        progressBar.visibility = View.GONE
        textView.visibility = View.VISIBLE
        isEnabled = true
    }
}

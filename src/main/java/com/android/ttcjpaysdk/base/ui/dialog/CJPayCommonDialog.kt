/*
 * Builds a plain alert in code: a vertical layout holds a title, a content text and a row of left,
 * right and single buttons. Callers fill it through setTexts and setListeners, and both can be
 * chained. The nested DialogBuilder collects texts, colours, bold flags and listeners, then
 * applies them to a fade-animated subclass in build. Visibility depends on text alone, so every
 * view with an empty text is gone. setTexts decides which of the two button forms shows.
 */
package com.android.ttcjpaysdk.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The SDK's plain alert: a title, a content text, and either one button or a left and a right
 * button. Texts left empty hide their view.
 */
open class CJPayCommonDialog(context: Context, themeResId: Int = 0) : Dialog(context, themeResId) {
    /**
     * These views are public so callers and the builders can restyle one (colour, typeface) after
     * its text is set.
     */
    val titleView = TextView(context)
    val contentView = TextView(context)
    val leftButton = Button(context)
    val rightButton = Button(context)
    val singleButton = Button(context)

    init {
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(48, 48, 48, 48)
        }
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        buttons.addView(leftButton)
        buttons.addView(rightButton)
        buttons.addView(singleButton)
        root.addView(titleView)
        root.addView(contentView)
        root.addView(buttons)
        setContentView(root)
        // Every view starts gone, so a dialog shown without texts is an empty padded box rather
        // than a set of blank views.
        setTexts(null, null, null, null, null)
    }

    /** Sets the texts; a non-empty [single] shows the one button instead of left and right. */
    fun setTexts(title: String?, content: String?, left: String?, right: String?, single: String?): CJPayCommonDialog {
        show(titleView, title)
        show(contentView, content)
        show(singleButton, single)
        // Example: single "OK", left "Cancel" and right "Pay" show only OK. With single "" or
        // null, Cancel and Pay show, each only if its text is non-empty.
        show(leftButton, if (single.isNullOrEmpty()) left else null)
        show(rightButton, if (single.isNullOrEmpty()) right else null)
        return this
    }

    /**
     * Any listener may be null, which leaves that button without a click handler. No listener here
     * dismisses the dialog, so a listener must dismiss it itself when that is wanted.
     */
    fun setListeners(left: View.OnClickListener?, right: View.OnClickListener?, single: View.OnClickListener?): CJPayCommonDialog {
        leftButton.setOnClickListener(left)
        rightButton.setOnClickListener(right)
        singleButton.setOnClickListener(single)
        return this
    }

    private fun show(view: TextView, text: String?) {
        view.text = text
        // Null and "" both set GONE, which takes no space, so a one-button row keeps no room for
        // the hidden pair.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Builds a two-button dialog step by step: title, left and right texts, colours and listeners. */
    class DialogBuilder(private val context: Context, private val themeResId: Int = 0) {
        /**
         * Every field stays null or false until its setter runs, and build skips null colours and
         * false bold flags, which keeps the theme's defaults.
         */
        private var title: String? = null
        private var titleBold = false
        private var leftText: String? = null
        private var leftBold = false
        private var leftColor: Int? = null
        private var leftListener: View.OnClickListener? = null
        private var rightText: String? = null
        private var rightBold = false
        private var rightColor: Int? = null
        private var rightListener: View.OnClickListener? = null

        fun setTitle(title: String?) = apply { this.title = title }
        fun setTitleIsBold(bold: Boolean) = apply { titleBold = bold }
        fun setLeftText(text: String?) = apply { leftText = text }
        fun setLeftIsBold(bold: Boolean) = apply { leftBold = bold }
        fun setLeftColor(color: Int) = apply { leftColor = color }
        fun setLeftListener(listener: View.OnClickListener?) = apply { leftListener = listener }
        fun setRightText(text: String?) = apply { rightText = text }
        fun setRightIsBold(bold: Boolean) = apply { rightBold = bold }
        fun setRightColor(color: Int) = apply { rightColor = color }
        fun setRightListener(listener: View.OnClickListener?) = apply { rightListener = listener }
        // The content line, the title's colour and the one-button form.
        private var titleColor: Int? = null
        private var content: String? = null
        private var contentColor: Int? = null
        private var singleText: String? = null
        private var singleBold = false
        private var singleColor: Int? = null
        private var singleListener: View.OnClickListener? = null
        fun setTitleColor(color: Int) = apply { titleColor = color }
        fun setContent(text: String?) = apply { content = text }
        fun setContentColor(color: Int) = apply { contentColor = color }
        fun setSingleText(text: String?) = apply { singleText = text }
        fun setSingleIsBold(bold: Boolean) = apply { singleBold = bold }
        fun setSingleColor(color: Int) = apply { singleColor = color }
        fun setSingleListener(listener: View.OnClickListener?) = apply { singleListener = listener }

        /**
         * Texts go first, so the styling that follows applies to views whose visibility is already
         * settled. A non-empty single text hides the left and right buttons even when they have
         * texts, listeners and styles.
         */
        fun build(): CJPayFadeAnimationDialog = CJPayFadeAnimationDialog(context, themeResId).apply {
            setTexts(title, content, leftText, rightText, singleText)
            setListeners(leftListener, rightListener, singleListener)
            titleColor?.let { titleView.setTextColor(it) }
            contentColor?.let { contentView.setTextColor(it) }
            singleColor?.let { singleButton.setTextColor(it) }
            if (singleBold) singleButton.setTypeface(null, android.graphics.Typeface.BOLD)
            if (titleBold) titleView.setTypeface(null, android.graphics.Typeface.BOLD)
            if (leftBold) leftButton.setTypeface(null, android.graphics.Typeface.BOLD)
            if (rightBold) rightButton.setTypeface(null, android.graphics.Typeface.BOLD)
            leftColor?.let { leftButton.setTextColor(it) }
            rightColor?.let { rightButton.setTextColor(it) }
        }
    }
}

/*
 * The three child views are built in code and placed by gravity in one frame, each 44dp tall.
 * Callers set the content with setLeftText, setTitleImage and setRightIcon, then call setIcons
 * whenever the theme changes. The left text's drop-down icon always goes through setDropDown.
 */
package com.bytedance.caijing.sdk.biz.ccm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * The ride-code home page's toolbar: the city switcher on the left (text with a drop-down icon),
 * the brand image in the middle and the "more" icon on the right. Its icons and text follow a
 * light or dark theme.
 */
class CcmToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Told when scrolling or a promotion switches the toolbar between its light and dark theme. */
    interface IUpdateToolbarThemeCallback {
        fun updateToolbarTheme(dark: Boolean)
    }

    val leftText = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    val titleImage = ImageView(context)
    val rightIcon = ImageView(context)
    private var dropDownRes = 0

    init {
        // 44dp in pixels: at density 3.0 that is 132, truncated by toInt.
        val height = (44 * resources.displayMetrics.density).toInt()
        addView(leftText, LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleImage, LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER))
        // The right icon gets a square touch area as tall as the bar.
        addView(rightIcon, LayoutParams(height, height, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setLeftText(text: String?, @DrawableRes dropDown: Int, onClick: ((View) -> Unit)?) {
        leftText.text = text
        setDropDown(dropDown)
        // A null onClick removes any earlier listener from the left text.
        leftText.setOnClickListener(onClick?.let { View.OnClickListener(it) })
    }

    fun setTitleImage(@DrawableRes resId: Int) = titleImage.setImageResource(resId)

    @JvmOverloads
    fun setRightIcon(@DrawableRes resId: Int, onClick: (() -> Unit)? = null) {
        rightIcon.setImageResource(resId)
        // Unlike the left text, a null onClick here keeps the listener set before.
        if (onClick != null) rightIcon.setOnClickListener { onClick() }
    }

    /** The text colour and drop-down icon of a theme. */
    fun setIcons(@ColorRes textColor: Int, @DrawableRes dropDown: Int) {
        leftText.setTextColor(ContextCompat.getColor(context, textColor))
        setDropDown(dropDown)
    }

    /**
     * Draws resId to the right of the left text at its own size; 0 removes the icon.
     */
    private fun setDropDown(@DrawableRes resId: Int) {
        dropDownRes = resId
        leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
    }
}

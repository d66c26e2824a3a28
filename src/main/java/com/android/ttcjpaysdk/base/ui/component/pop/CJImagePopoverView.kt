/*
 * Popover bubble with a leading icon, built on CJLinkPopoverView. The popStyle passed to the
 * constructor fixes the icon size and padding once, during init. The remaining methods toggle the
 * arrow, set the icon and attach a click listener to it.
 */
package com.android.ttcjpaysdk.base.ui.component.pop

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.ktextension.dp

/**
 *
 * 自带图标的popView
 */
class CJImagePopoverView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        popStyle: PopStyle = PopStyle.SMALL
    ) : CJLinkPopoverView(context, attrs) {

        init {

            // Reassigning layoutParams makes the icon re-layout. SMALL gives a 14dp square icon
            // and any other style 20dp, both with a 2dp end margin before the text.
            ivIcon.layoutParams = ivIcon.layoutParams.apply {
                (this as ViewGroup.MarginLayoutParams).apply {
                    if (popStyle == PopStyle.SMALL) {
                        height = dp(14f)
                        width = dp(14f)
                    } else {
                        height = dp(20f)
                        width = dp(20f)
                    }
                    marginEnd = dp(2f)
                }
            }
            // Clearing the tint lets the icon drawable keep its own colors.
            ivIcon.imageTintList = null
            // 设置内边距
            if (popStyle == PopStyle.SMALL) {
                // SMALL uses 6dp top and bottom padding, NORMAL uses 10dp on all sides.
                this.setPadding(dp(10f), dp(6f), dp(10f), dp(6f))
            } else {
                this.setPadding(dp(10f), dp(10f), dp(10f), dp(10f))
            }
        }

        fun setShowArrow(isShow: Boolean) {
            // GONE rather than INVISIBLE, so a hidden arrow takes no space.
            ivArrow.visibility = if (isShow) VISIBLE else GONE
        }

        // 设置左侧图标
        override fun setLeftIcon(drawableRes: Int) {
            super.setLeftIcon(drawableRes)
        }

        override fun setLeftIcon(drawable: Drawable) {
            super.setLeftIcon(drawable)
        }

        fun setImageClickListener(clickListener: OnClickListener) {
            ivIcon.setOnClickListener(clickListener)
        }

        // Only SMALL is compared in this class, so NORMAL gets the larger icon and padding.
        enum class PopStyle(val type: String) {
            SMALL("small"),
            NORMAL("normal"),
        }
    }

/*
 * Builds a three-part title bar in code: a start-aligned image, a centred title and an end-aligned
 * image. Taps on either image go to one custom listener. The listener is read at tap time, so it
 * may be set before or after inflation.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * A title bar: a left image (e.g. close), the title in the middle and a right image. Taps on the
 * images go to the listener added with [addViewClickListener], with the tapped view. An ImageView
 * the layout puts inside it becomes the left image (keeping its id).
 */
class LabelTextLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    interface OnCustomClickListener {
        fun onClickListener(view: View?)
    }

    /**
     * onFinishInflate replaces this image when the layout supplies its own, so callers should read
     * it after inflation.
     */
    var leftImageView = ImageView(context)
        private set
    val rightImageView = ImageView(context)
    private val titleView = TextView(context).apply { gravity = Gravity.CENTER }
    private var clickListener: OnCustomClickListener? = null

    init {
        addView(leftImageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
        })
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { addRule(CENTER_IN_PARENT) })
        addView(rightImageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_END)
            addRule(CENTER_VERTICAL)
        })
        leftImageView.setOnClickListener { clickListener?.onClickListener(it) }
        rightImageView.setOnClickListener { clickListener?.onClickListener(it) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val own = listOf<View>(leftImageView, titleView, rightImageView)
        // Children declared in XML are added after init's three views. The first ImageView among
        // them becomes the left image, and any others stay as plain children. With none, the
        // built-in left image stays.
        val fromLayout = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !in own && it is ImageView } as? ImageView ?: return
        // The built-in image is removed so only the layout's image shows at the left. The new
        // image keeps the layout params it was given in XML.
        removeView(leftImageView)
        leftImageView = fromLayout
        fromLayout.setOnClickListener { clickListener?.onClickListener(it) }
    }

    fun addViewClickListener(listener: OnCustomClickListener?) {
        clickListener = listener
    }

    fun setLayoutBackground(resId: Int) = setBackgroundResource(resId)

    fun setRightImageVisible(visible: Boolean) {
        // GONE is used, so the hidden image takes no space and the title can centre across the
        // full width.
        rightImageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLeftImageView(resId: Int) = leftImageView.setImageResource(resId)

    fun settitleText(text: CharSequence?) {
        titleView.text = text
    }

    fun gettitleText(): TextView = titleView
}

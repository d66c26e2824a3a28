/*
 * Builds a two-layer root for a page or panel: the outer layout holds only the inner animation
 * root, which holds at most one container view. addContainerView and the string setBackgroundColor
 * both act on the inner root, so moving that root moves content and background together.
 */
package com.android.ttcjpaysdk.base.framework

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Root of a page or panel: an inner animation root (what page animations move and what carries
 * the background) holding one container view.
 */
open class CJPayAnimRootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val animRootView = FrameLayout(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private var containerView: View? = null

    /** Sets view as the container, replacing the previous one. Null is ignored. */
    fun addContainerView(view: View?, lp: ViewGroup.LayoutParams) {
        view ?: return
        // Removing the old view first keeps exactly one container inside the animation root.
        containerView?.let { animRootView.removeView(it) }
        containerView = view
        animRootView.addView(view, lp)
    }

    fun getContainerView(): View? = containerView

    fun getAnimRootView(): FrameLayout? = animRootView

    /** Background of the animation root from a colour string such as "#f8f8f8"; bad strings are ignored. */
    fun setBackgroundColor(color: String) {
        // Color.parseColor throws on unknown strings; runCatching drops that and leaves the old
        // background.
        runCatching { Color.parseColor(color) }.onSuccess { animRootView.setBackgroundColor(it) }
    }
}

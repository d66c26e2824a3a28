/*
 * Builds animators for translation, alpha, padding and background colour. baseAnimation is the
 * core: it picks the direction, applies the shared ease-in-out curve and adapts
 * OnAnimationCallback through listenerOf. The slide and fade helpers call it and add visibility
 * changes around it. animateAlpha and getPaddingRightAnimator return animators without starting
 * them, so callers can combine them first. A null view makes every method do nothing or return
 * null.
 */
package com.android.ttcjpaysdk.base.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/** The SDK's common view animations. Each starts at once, except the ones that return an Animator. */
object CJPayAnimationUtils {
    private const val DEFAULT_DURATION = 300L

    /** Background of an active pay scene: black at 40 %. */
    private val ACTIVE_BG = Color.argb(0x66, 0, 0, 0)

    /**
     * Start is called when the animator starts and end when it ends. onAnimationEnd also follows a
     * cancel, so end is heard after cancel too.
     */
    interface OnAnimationCallback {
        fun onStartCallback()
        fun onEndCallback()
    }

    /** The standard ease-in-out curve (0.4, 0, 0.2, 1). */
    @JvmStatic
    fun getBaseAnimationInterpolator(): Interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

    /**
     * Animates [property] of [view] from [from] to [to] when [forward], else from [to] back to [from].
     */
    @JvmStatic
    fun baseAnimation(
        view: View?, property: String, forward: Boolean, from: Float, to: Float,
        callback: OnAnimationCallback?, duration: Long
    ): Animator? {
        view ?: return null
        // Reversing swaps the end points: with from 0 and to 1, forward runs 0 to 1 and backward
        // runs 1 to 0. The property name must match a setter on the view, such as "alpha" or
        // "translationY".
        val animator = ObjectAnimator.ofFloat(view, property, if (forward) from else to, if (forward) to else from)
        animator.duration = duration
        animator.interpolator = getBaseAnimationInterpolator()
        animator.addListener(listenerOf(callback))
        animator.start()
        return animator
    }

    /** Slides [view] up from [height] px below into place when [isUp], or down by [height] px. */
    @JvmStatic
    fun upAndDownAnimation(view: View?, isUp: Boolean, height: Int, callback: OnAnimationCallback?) {
        // The view is made visible only when going up. Going down leaves it visible at the offset,
        // and the caller has to hide it.
        if (isUp) view?.visibility = View.VISIBLE
        // translationY 0 is the laid-out place. Going up passes forward = false, so the view runs
        // from height to 0; going down runs from 0 to height. With height 800, the view starts 800
        // px below.
        baseAnimation(view, "translationY", !isUp, 0f, height.toFloat(), callback, DEFAULT_DURATION)
    }

    /** Same, over the screen height of [context]. */
    @JvmStatic
    fun upAndDownAnimation(view: View?, isUp: Boolean, context: Context?, callback: OnAnimationCallback?) {
        upAndDownAnimation(view, isUp, CJPayBasicUtils.getScreenHeight(context), callback)
    }

    /** Fades [view] in (made visible first) or out (GONE at the end). */
    @JvmStatic
    fun fadeInOrOutAnimation(view: View?, isIn: Boolean, context: Context?, callback: OnAnimationCallback?, duration: Long) {
        view ?: return
        // Made visible before starting so the fade-in can be seen from the first frame.
        if (isIn) view.visibility = View.VISIBLE
        baseAnimation(view, "alpha", isIn, 0f, 1f, object : OnAnimationCallback {
            override fun onStartCallback() {
                callback?.onStartCallback()
            }

            override fun onEndCallback() {
                // GONE after fading out, so the view takes no space and no touches. Its alpha
                // stays at 0, so a later show has to fade in or reset the alpha.
                if (!isIn) view.visibility = View.GONE
                callback?.onEndCallback()
            }
        }, duration)
    }

    /** An unstarted alpha animator: 0 to 1 when [show], else 1 to 0. */
    @JvmStatic
    fun animateAlpha(view: View?, show: Boolean, callback: OnAnimationCallback?, duration: Long): Animator? {
        view ?: return null
        return ObjectAnimator.ofFloat(view, "alpha", if (show) 0f else 1f, if (show) 1f else 0f).apply {
            this.duration = duration
            addListener(listenerOf(callback))
        }
    }

    /** An unstarted animator of the view's right padding from [start] to [end] px. */
    @JvmStatic
    fun getPaddingRightAnimator(view: View?, start: Int, end: Int, duration: Long): Animator? {
        view ?: return null
        return ValueAnimator.ofInt(start, end).apply {
            this.duration = duration
            addUpdateListener {
                // Only the right padding changes each frame; the other three sides are read back
                // so they keep their values.
                view.setPadding(view.paddingLeft, view.paddingTop, it.animatedValue as Int, view.paddingBottom)
            }
        }
    }

    /** Fades the background of [view] to the dimmed pay background when [active], else to transparent. */
    @JvmStatic
    fun bgColorTransition(view: View?, active: Boolean) {
        view ?: return
        // The start colour is fixed, not read from the view, so activating always begins at
        // transparent.
        val from = if (active) Color.TRANSPARENT else ACTIVE_BG
        val to = if (active) ACTIVE_BG else Color.TRANSPARENT
        // ArgbEvaluator blends each channel, alpha included, so the dimming fades in rather than
        // snapping.
        ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(), from, to).apply {
            duration = DEFAULT_DURATION
            start()
        }
    }

    private fun listenerOf(callback: OnAnimationCallback?) = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            callback?.onStartCallback()
        }

        override fun onAnimationEnd(animation: Animator) {
            callback?.onEndCallback()
        }
    }
}

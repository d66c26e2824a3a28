/*
 * Builds the outer counter's view animations. The slide-in starts at once, while the margin, fade
 * and height animators come back unstarted for the caller to start or play together. The margin
 * and height animators write each step's value into the view's layout params and reassign them, so
 * the view lays out again.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

/** The outer counter page's animations: page slide-in, and the voucher tags' margin, fade and height. */
object CJPayOAnimUtils {

    /** Slides [view] in from the right (or out to it) over [duration] ms. */
    @JvmStatic
    fun playAnimateSlideIn(view: View?, isIn: Boolean, activity: Activity, duration: Long, listener: Animator.AnimatorListener?) {
        // A null view does nothing, and no listener is called.
        view ?: return
        val width = CJPayBasicUtils.getScreenWidth(activity).toFloat()
        // With a 1080 px screen, sliding in goes from 1080 to 0 and sliding out goes from 0 to
        // 1080.
        ObjectAnimator.ofFloat(view, "translationX", if (isIn) width else 0f, if (isIn) 0f else width).apply {
            this.duration = duration
            listener?.let { addListener(it) }
            start()
        }
    }

    /** Moves [view]'s left margin from [from] to [to] px. */
    @JvmStatic
    fun marginAnimator(view: View, from: Int, to: Int, duration: Long): Animator =
        ValueAnimator.ofInt(from, to).apply {
            this.duration = duration
            // Views whose params carry no margins are left as they are while the animator still
            // runs.
            addUpdateListener {
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                    params.leftMargin = it.animatedValue as Int
                    view.layoutParams = params
                }
            }
        }

    /** Fades [view] in ([appear]) or out. */
    @JvmStatic
    fun appearAnimator(view: View?, appear: Boolean, listener: Animator.AnimatorListener?, duration: Long): Animator? {
        // A null view gives no animator.
        view ?: return null
        return ObjectAnimator.ofFloat(view, "alpha", if (appear) 0f else 1f, if (appear) 1f else 0f).apply {
            this.duration = duration
            listener?.let { addListener(it) }
        }
    }

    /** Moves [view]'s height from [from] to [to] px. */
    @JvmStatic
    fun heightAnimator(view: View, from: Int, to: Int, duration: Long): Animator =
        ValueAnimator.ofInt(from, to).apply {
            this.duration = duration
            addUpdateListener {
                // A view with no layout params yet is skipped on each step.
                view.layoutParams?.let { params ->
                    params.height = it.animatedValue as Int
                    view.layoutParams = params
                }
            }
        }
}

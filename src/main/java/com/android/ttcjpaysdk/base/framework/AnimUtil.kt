/*
 * Slides a page's content view between just below the screen and its place by animating
 * translationY over 300 ms, with one animator per activity held in a weak map. pushPage and
 * popPage share slide, which reports a dead page or missing content through onError and otherwise
 * starts the animator. onResume and onActivityDestroy act on the stored animator.
 */
package com.android.ttcjpaysdk.base.framework

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import com.android.ttcjpaysdk.base.ktextension.isAlive
import java.util.WeakHashMap

/**
 * The push and pop animation of a page: its content slides up from the bottom when it shows, and
 * down when it leaves. An animation paused with its page goes on when the page resumes.
 */
object AnimUtil {
    private const val DURATION_MS = 300L

    enum class ErrorType { PAGE_NOT_ALIVE, NO_CONTENT }

    interface IAnimationCallback {
        fun onStartCallback() {}
        fun onEndCallback()
        fun onError(errorType: ErrorType)
    }

    /**
     * Weak keys drop an activity's entry once the activity is collected.
     */
    private val running = WeakHashMap<Activity, ObjectAnimator>()

    @JvmStatic
    @JvmOverloads
    fun pushPage(activity: Activity?, callback: IAnimationCallback? = null) = slide(activity, true, callback)

    @JvmStatic
    fun popPage(activity: Activity?, callback: IAnimationCallback?) = slide(activity, false, callback)

    private fun slide(activity: Activity?, show: Boolean, callback: IAnimationCallback?) {
        if (activity == null || !activity.isAlive()) {
            callback?.onError(ErrorType.PAGE_NOT_ALIVE)
            return
        }
        val content = activity.findViewById<View>(android.R.id.content)
        if (content == null) {
            callback?.onError(ErrorType.NO_CONTENT)
            return
        }
        // The old animator is removed before it is canceled, and the new one is stored only
        // afterwards, so the old one's end listener cannot remove the new one.
        running.remove(activity)?.cancel()
        // Before layout the height is 0, so the screen height is used: with 1920, a push runs
        // translationY from 1920 to 0 and a pop from 0 to 1920.
        val height = content.height.takeIf { it > 0 } ?: activity.resources.displayMetrics.heightPixels
        val animator = ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, if (show) height.toFloat() else 0f, if (show) 0f else height.toFloat())
        animator.duration = DURATION_MS
        animator.addListener(object : AnimatorListenerAdapter() {
            private var canceled = false

            override fun onAnimationStart(animation: Animator) {
                callback?.onStartCallback()
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                running.remove(activity)
                // Cancel fires before end, so the flag is set in time; a canceled slide, here or
                // in onActivityDestroy, reports neither end nor error.
                if (!canceled) callback?.onEndCallback()
            }
        })
        running[activity] = animator
        animator.start()
    }

    /** The page is back in front: its paused animation goes on. */
    @JvmStatic
    fun onResume(activity: Activity?) {
        // An animator that is running and not paused, or a page with no animator, is left as it
        // is.
        running[activity]?.takeIf { it.isPaused }?.resume()
    }

    @JvmStatic
    fun onActivityDestroy(activity: Activity?) {
        running.remove(activity)?.cancel()
    }
}

/*
 * Slides a page up from below, or down out of view, with a 250 ms ViewPropertyAnimator, and
 * reports start and end to a callback.
 */
package com.android.ttcjpaysdk.base.utils

import android.app.Activity
import android.view.View

/** The enter and exit animation of the SDK's secure (no screen capture) password pages. */
object ScreenCaptureHelper {
    interface ScreenCaptureCallback {
        fun onAnimationStart()

        fun onAnimationEnd()
    }

    private const val DURATION_MS = 250L

    /** Slides [view] in ([isShow]) or out from the bottom; the callback hears its start and end. */
    @JvmStatic
    fun executeAnimation(view: View?, isShow: Boolean, activity: Activity?, callback: ScreenCaptureCallback?) {
        if (view == null) {
            // With no view, start and end are still reported, so callers waiting for the end carry
            // on.
            callback?.onAnimationStart()
            callback?.onAnimationEnd()
            return
        }
        // Before layout the height is 0, so the screen height is used instead to move fully off
        // screen.
        val height = view.height.takeIf { it > 0 } ?: view.resources.displayMetrics.heightPixels
        // Only showing resets the start offset; hiding starts from wherever the view currently is.
        if (isShow) view.translationY = height.toFloat()
        callback?.onAnimationStart()
        view.animate().translationY(if (isShow) 0f else height.toFloat()).setDuration(DURATION_MS)
            .withEndAction { callback?.onAnimationEnd() }.start()
    }
}

/*
 * Checks the calling Activity's state before a verify method goes on, and answers any refusal
 * through the output itself.
 */
package com.android.ttcjpaysdk.base.h5.cjjsb.utils

import android.app.Activity
import android.content.Context
import com.android.ttcjpaysdk.base.h5.cjjsb.base.JSBBaseOutput

/**
 * Gates of the verify bridge methods. A verification shows its own pages over the calling page,
 * so a call from a page that is finishing or destroyed is refused; the gate answers the output
 * itself and the method then returns without answering.
 */
object JSBVerifyUtils {

    @JvmStatic
    fun isBlocked(context: Context?, output: JSBBaseOutput): Boolean {
        // A null or non-Activity context is never blocked, so such calls always proceed.
        val activity = context as? Activity ?: return false
        if (!activity.isFinishing && !activity.isDestroyed) return false
        output.onFailure("page is finishing")
        return true
    }

    /**
     * isLimited is the same check under a second name.
     */
    @JvmStatic
    fun isLimited(context: Context?, output: JSBBaseOutput): Boolean = isBlocked(context, output)
}

/*
 * Keeps the current dialog in one static field. Every show therefore first dismisses the previous
 * dialog, and isShowing reflects only the latest one.
 */
package com.android.ttcjpaysdk.base.ui.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import com.android.ttcjpaysdk.base.ktextension.dismissSafely

/**
 * The older brand loading: a blocking dialog over the page, used where the security loading could
 * not be shown. One at a time.
 */
object CJPayDyBrandLoadingUtils {
    private var dialog: Dialog? = null

    /** Shows the loading over [context] when it is a live Activity; false otherwise. */
    @JvmStatic
    fun showOldLoading(context: Context?): Boolean {
        val activity = context as? Activity ?: return false
        if (activity.isFinishing) return false
        hideLoading()
        dialog = Dialog(activity).apply {
            // Not cancelable, so the back key and outside taps leave it up; from this code, only
            // hideLoading closes it.
            setCancelable(false)
            setContentView(ProgressBar(activity))
            show()
        }
        return true
    }

    @JvmStatic
    fun hideLoading() {
        dialog.dismissSafely()
        dialog = null
    }

    @JvmStatic
    fun isShowing(): Boolean = dialog?.isShowing == true
}

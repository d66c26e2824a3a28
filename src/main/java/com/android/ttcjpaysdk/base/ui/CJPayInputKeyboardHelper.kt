/*
 * Both calls go through the InputMethodManager of the given context and do nothing when the
 * context or the service is missing.
 */
package com.android.ttcjpaysdk.base.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows and hides the system soft keyboard. */
object CJPayInputKeyboardHelper {

    @JvmStatic
    fun showSystemKeyboard(context: Context?, view: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // SHOW_IMPLICIT is a request the system may ignore, and the view normally needs focus for
        // the keyboard to appear.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the keyboard of the Activity's focused window; other contexts have no window to hide it from. */
    @JvmStatic
    fun hideSystemKeyboard(context: Context?) {
        val activity = context as? Activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Falls back to the decor view when nothing is focused, since any view attached to the
        // window gives its token.
        val token = (activity.currentFocus ?: activity.window?.decorView)?.windowToken ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }
}

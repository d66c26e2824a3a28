/*
 * The same alert as CJPayCommonDialog, with the platform's standard dialog window animation set
 * when it is created.
 */
package com.android.ttcjpaysdk.base.ui.dialog

import android.content.Context

/** A [CJPayCommonDialog] that fades in and out (the window's default dialog animation). */
class CJPayFadeAnimationDialog(context: Context, themeResId: Int = 0) : CJPayCommonDialog(context, themeResId) {
    init {
        window?.setWindowAnimations(android.R.style.Animation_Dialog)
    }
}

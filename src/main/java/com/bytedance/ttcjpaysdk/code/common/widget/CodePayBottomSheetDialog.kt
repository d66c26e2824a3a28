/*
 * A bottom-anchored, full-width dialog for one content view of a fixed height.
 */
package com.bytedance.ttcjpaysdk.code.common.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/** A dialog at the bottom of the screen, as wide as the screen, holding one content view of a given height. */
class CodePayBottomSheetDialog(context: Context) : Dialog(context) {
    fun setContentView(view: View, height: Int) {
        // The layout params size the view inside the window. setLayout then sizes the window
        // itself to full width and the same height, and the gravity pins it to the bottom.
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, height)
        }
    }
}

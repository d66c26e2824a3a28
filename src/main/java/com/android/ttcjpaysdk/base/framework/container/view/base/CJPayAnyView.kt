/*
 * Hosts a single view built by a StdViewController that fills the slot; each setViewConfig call
 * builds a fresh view, and the controller's apiView then points at it.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.android.ttcjpaysdk.base.framework.container.view.base.abs.StdViewController

/** Slot in a std layout that shows whatever view its controller builds. */
class CJPayAnyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Replaces the shown view with a new one from the controller; null leaves the slot empty. */
    fun setViewConfig(controller: StdViewController<*, *>?) {
        // Cleared first so that a null controller leaves the slot empty.
        removeAllViews()
        controller ?: return
        addView(controller.createView(context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}

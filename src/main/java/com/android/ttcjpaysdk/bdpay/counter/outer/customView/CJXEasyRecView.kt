/*
 * Wraps a single check box and forwards its state changes to actionCallback.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.FrameLayout

/**
 * The optional add-on row of the page: a check box whose changes go to [actionCallback] (the page
 * then refreshes its prices).
 */
class CJXEasyRecView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var actionCallback: ((Boolean) -> Unit)? = null
    val checkBox = CheckBox(context)

    init {
        addView(checkBox)
        // The listener fires for changes made in code as well as for taps; while actionCallback is
        // null, the changes go nowhere.
        checkBox.setOnCheckedChangeListener { _, checked -> actionCallback?.invoke(checked) }
    }
}

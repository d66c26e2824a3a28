/*
 * A frame that centres one text mark, which is set again on each bind from the row's enabled,
 * checked and arrow flags.
 */
package com.android.ttcjpaysdk.bdpay.paymentmethod.ui

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.android.ttcjpaysdk.bdpay.paymentmethod.bean.MethodPayTypeInfo

/**
 * The select mark of a method row, in place of the default check icon: "●" when the row is
 * chosen, "○" when not, "›" for a row that opens a page; a disabled row shows none.
 */
class CJPayPaymentSelectView(context: Context) : FrameLayout(context) {
    val markView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        addView(markView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Reads the row bean's flags and hands them to the flag overload.
     */
    fun bind(info: MethodPayTypeInfo) = bind(info.isEnable(), info.isChecked, info.isArrowStyle())

    fun bind(enable: Boolean, checked: Boolean, arrow: Boolean = false) {
        // Order matters: disabled wins over arrow, and arrow wins over checked, so a checked
        // disabled row shows nothing.
        markView.text = when {
            !enable -> ""
            arrow -> "›"
            checked -> "●"
            else -> "○"
        }
        // isSelected follows checked even for a disabled or arrow row, whose mark does not show
        // the check.
        isSelected = checked
    }
}

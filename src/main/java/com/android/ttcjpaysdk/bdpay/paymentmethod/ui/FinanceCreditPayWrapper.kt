/*
 * Builds a horizontal credit-pay row from shared BaseWrapper views and wires its tap to a choose
 * callback. create makes the row, and bind stores the row bean and refreshes the title and marks.
 * The click listener reads the stored bean, so a tap before the first bind does nothing. Depending
 * on the BaseWrapper flags, the default icon's text or the optional select view shows the checked
 * state.
 */
package com.android.ttcjpaysdk.bdpay.paymentmethod.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.bdpay.paymentmethod.bean.MethodPayTypeInfo

/**
 * The credit-pay row of a method list: the title and the select mark ([baseWrapper]); a tap on an
 * enabled row reports the row's index to the click callback, which chooses that credit method.
 */
class FinanceCreditPayWrapper private constructor(context: Context, private val onChoose: (Int?) -> Unit) {
    val mRootView: LinearLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    val baseWrapper = BaseWrapper(context)
    /**
     * Null until bind; the click listener reads whichever bean was bound last.
     */
    private var info: MethodPayTypeInfo? = null

    init {
        // Zero width with weight 1 lets the title take the space the marks leave.
        mRootView.addView(baseWrapper.titleView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        mRootView.addView(baseWrapper.defaultSelectIcon)
        mRootView.addView(baseWrapper.selectViewContainer)
        // A tap on a disabled row is swallowed without calling onChoose.
        mRootView.setOnClickListener { info?.takeIf { it.isEnable() }?.let { onChoose(it.index) } }
    }

    fun bind(info: MethodPayTypeInfo) {
        this.info = info
        baseWrapper.titleView.text = info.title
        // The default icon is updated only while useDefaultSelectIcon is set; otherwise it keeps
        // its previous text.
        if (baseWrapper.useDefaultSelectIcon) baseWrapper.defaultSelectIcon.text = if (info.isChecked) "●" else "○"
        // A select view set on baseWrapper is bound too, whatever the default-icon flag says.
        baseWrapper.selectView?.bind(info)
    }

    /** The views the row shares with the other rows: title, default check icon, select view slot. */
    class BaseWrapper(context: Context) {
        val titleView = TextView(context)
        val defaultSelectIcon = TextView(context)
        /**
         * Starts hidden; nothing in this row makes it visible.
         */
        val selectViewContainer = FrameLayout(context).apply { visibility = View.GONE }
        var useDefaultSelectIcon = true
        var selectView: CJPayPaymentSelectView? = null
    }

    companion object {
        @JvmStatic
        fun create(context: Context, onChoose: (Int?) -> Unit) = FinanceCreditPayWrapper(context, onChoose)
    }
}

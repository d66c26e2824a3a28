/*
 * Base of the outer counter's method-row holders. The init block fills an empty item view with the
 * plugin package's row layout once. Subclasses then bind the row's own views in bindData, and bind
 * lets the optional select view redraw its mark afterwards. Clicks reach itemClickListener only
 * through listeners made by createClickListener.
 */
package com.android.ttcjpaysdk.bdpay.paymentmethod.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.ttcjpaysdk.bdpay.paymentmethod.bean.MethodPayTypeInfo
import com.android.ttcjpaysdk.bdpay.paymentmethod.ui.CJPayPaymentSelectView
import com.bytedance.caijing.sdk.infra.base.compat.CJLayoutInflater

/**
 * A method row of the outer counter's list. The row's views are the plugin package's row layout
 * (their ids are the plugin's), put into the item view the adapter inflated when it is still
 * empty. A tap on an enabled row goes to [itemClickListener]; with [useSelectView] the row shows
 * [selectView] in [selectViewContainer] instead of [defaultSelectIcon].
 */
abstract class AbsNormalPayOViewHolder(itemView: View, val isDarkMode: Boolean, val isCompact: Boolean) :
    RecyclerView.ViewHolder(itemView) {
    val context: Context = itemView.context
    var itemClickListener: ((MethodPayTypeInfo) -> Unit)? = null
    var selectView: CJPayPaymentSelectView? = null
    var useSelectView: Boolean = false
    abstract val selectViewContainer: FrameLayout
    abstract val defaultSelectIcon: View

    init {
        // Only an empty ViewGroup is filled, so an item view that already has children keeps them
        // and nothing is inflated twice.
        if (itemView is ViewGroup && itemView.childCount == 0) {
            // The layout is looked up by name in the plugin package; 0 means no such layout was
            // found.
            val row = context.resources.getIdentifier(ROW_LAYOUT, "layout", PLUGIN_PACKAGE)
            // With no such layout the item view stays empty.
            if (row != 0) LayoutInflater.from(context).inflate(row, itemView, true)
            // Runs whether or not the inflate happened.
            CJLayoutInflater.restorePackageByte(itemView)
        }
    }

    abstract fun bindData(info: MethodPayTypeInfo)

    fun bind(info: MethodPayTypeInfo) {
        // The subclass binds first and the select view second, so the select view's mark is the
        // last one set.
        bindData(info)
        // With useSelectView off, or with no select view set, only bindData draws the row.
        if (useSelectView) selectView?.bind(info)
    }

    protected fun setTitle(view: TextView, title: String, maxWidth: Int) {
        // The width cap stays on the view and applies to later texts too.
        view.maxWidth = maxWidth
        view.text = title
    }

    /**
     * The listener holds the bean it was made for, so it reports that bean even after the holder
     * is rebound, until a new listener replaces it.
     */
    protected fun createClickListener(info: MethodPayTypeInfo): View.OnClickListener =
        View.OnClickListener { itemClickListener?.invoke(info) }

    companion object {
        const val PLUGIN_PACKAGE = "com.android.ttcjpaysdk.res46"
        const val ROW_LAYOUT = "cj_pay_item_otherpay_row"
    }
}

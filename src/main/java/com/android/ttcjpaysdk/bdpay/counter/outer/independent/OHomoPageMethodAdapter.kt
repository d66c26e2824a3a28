/*
 * Shows a flat, ordered list of group headers, payment method rows and fold entries. setItems
 * replaces the list, and getItemViewType maps each item's class to a view type. onCreateViewHolder
 * then builds the matching holder, and onBindViewHolder dispatches on the holder's class. Row
 * clicks, credit selections and fold clicks all go to clickListener. findSelectedPosition lets
 * callers find the chosen method.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.ttcjpaysdk.bdpay.paymentmethod.ui.CJPayPaymentSelectView
import com.android.ttcjpaysdk.bdpay.paymentmethod.utils.PaymentMethodUtils
import com.android.ttcjpaysdk.bdpay.paymentmethod.viewholder.AbsNormalPayOViewHolder
import com.android.ttcjpaysdk.bdpay.paymentmethod.viewholder.NormalPayOViewHolder
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo
import com.android.ttcjpaysdk.thirdparty.data.SubPayTypeGroupInfo

class OHomoPageMethodAdapter(
    private val context: Context,
    private val isSelectable: Boolean = false,
    listener: AbsOHomoPageMethodAdapter.OnClickAdapterListener
) :
    AbsOHomoPageMethodAdapter() {

    /**
     * Holds SubPayTypeGroupInfo, FrontSubPayTypeInfo and OHomePageMethodFoldBean objects in
     * display order; any other object gets view type 1.
     */
    private val items = ArrayList<Any>()

    /**
     * Holders read this property when a click happens rather than copying it, so assigning a new
     * listener also affects rows that are already bound.
     */
    var clickListener = listener

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Scans in list order and skips headers and fold entries. With several chosen methods the
     * first one wins, and the result is -1 for an empty list or when nothing is chosen.
     */
    override fun findSelectedPosition(): Int {
        items.forEachIndexed { index, any ->
            if (any is FrontSubPayTypeInfo && any.choose) {
                return index
            }
        }
        return -1
    }

    override fun setItems(list: ArrayList<Any>) {
        items.clear()
        items.addAll(list)
        // The whole list is replaced, so the full data set is refreshed rather than individual
        // items.
        notifyDataSetChanged()
    }

    /**
     * View types are 0 for a group header, 2 for a credit_pay item, 3 for a fold entry and 1 for all
     * else. They must match the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items[position] is SubPayTypeGroupInfo -> 0
            items[position] is OHomePageMethodFoldBean -> 3
            // Only a FrontSubPayTypeInfo whose sub_pay_type is exactly "credit_pay" gets type 2;
            // every other sub_pay_type falls through to 1.
            items[position] is FrontSubPayTypeInfo
                    && (items[position] as FrontSubPayTypeInfo).sub_pay_type == "credit_pay" -> 2
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> MethodCategoryHeaderViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.cj_pay_method_category_header_layout, parent, false)
            )
            // The holder's callback forwards the credit item once the wrapper has updated its
            // chosen credit method.
            2 -> {
                val creditPayViewHolder = CreditPayViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.cj_pay_item_pay_type_credit_base_layout, parent, false),
                    { info ->
                        clickListener.onSubPayTypeItemClick(info)
                    }
                )
                creditPayViewHolder
            }
            // Fold entries are inflated from the same layout as group headers.
            3 -> FoldViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.cj_pay_method_category_header_layout, parent, false)
            )
            else -> {
                val holder = NormalPayOViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.cj_pay_item_otherpay_adapter_layout,
                        parent,
                        false
                    ),
                    isSelectable,
                    false
                )
                // replace the default select icon with the payment select view
                val selectView = CJPayPaymentSelectView(holder.context)
                // Hides the default icon and shows the container holding the new select view;
                // useSelectView turns that view on in the holder.
                holder.selectView = selectView
                holder.selectViewContainer.addView(selectView)
                holder.selectViewContainer.visibility = View.VISIBLE
                holder.defaultSelectIcon.visibility = View.GONE
                holder.useSelectView = true
                holder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MethodCategoryHeaderViewHolder -> {
                holder.bind((items[position] as SubPayTypeGroupInfo).group_title)
            }
            is AbsNormalPayOViewHolder -> {
                if (items[position] is FrontSubPayTypeInfo) {
                    holder.itemClickListener = { _ ->
                        clickListener.onSubPayTypeItemClick(items[position] as FrontSubPayTypeInfo)
                    }
                    // Normal rows pass isSelectable to formatPayTypeInfo, while the credit row
                    // calls it without that argument.
                    holder.bind(
                        PaymentMethodUtils.formatPayTypeInfo(
                            items[position] as FrontSubPayTypeInfo,
                            isSelectable
                        )
                    )
                }
            }
            is CreditPayViewHolder -> {
                // Type 2 is only produced for FrontSubPayTypeInfo, so the cast succeeds here.
                // Storing the item lets the wrapper's selection callback update this row's credit
                // methods.
                holder.payTypeInfo = items[position] as? FrontSubPayTypeInfo
                holder.payTypeInfo?.let {
                    holder.creditPayWrapper.bind(PaymentMethodUtils.formatPayTypeInfo(it))
                }
            }
            is FoldViewHolder -> {
                holder.bind(items[position] as? OHomePageMethodFoldBean)
                // Forwards whichever fold bean the holder reports to the adapter's listener.
                holder.clickListener = { foldBean ->
                    clickListener.onFoldItemClick(foldBean)
                }
            }
        }
    }

    companion object

}

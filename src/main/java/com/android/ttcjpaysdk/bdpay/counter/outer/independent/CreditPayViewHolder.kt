/*
 * Holds one credit_pay row built around a FinanceCreditPayWrapper whose root view is attached to
 * the item view. The adapter stores the bound FrontSubPayTypeInfo in payTypeInfo. When the wrapper
 * reports a chosen index, the callback updates that info and hands it to the listener.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.independent

import android.view.View
import android.view.ViewGroup
import com.android.ttcjpaysdk.bdpay.paymentmethod.ui.CJPayPaymentSelectView
import com.android.ttcjpaysdk.bdpay.paymentmethod.ui.FinanceCreditPayWrapper
import com.android.ttcjpaysdk.thirdparty.data.FrontSubPayTypeInfo

class CreditPayViewHolder(
    itemView: View,
    private val listener: (FrontSubPayTypeInfo) -> Unit
) : OHomePageMethodViewHolder(itemView) {

    var payTypeInfo: FrontSubPayTypeInfo? = null

    val creditPayWrapper = FinanceCreditPayWrapper.create(itemView.context) { index ->
        payTypeInfo?.let { info ->
            info.pay_type_data.credit_pay_methods.forEach {
                // Marks an entry chosen only if its index equals the reported one, so a null index
                // clears every entry; e.g. index 2 over entries 1, 2, 3 leaves only the second
                // chosen.
                it.choose = index?.equals(it.index) ?: false
            }
            listener(info)
        }
    }.apply {
        // replace the default select icon with the payment select view
        val selectView = CJPayPaymentSelectView(itemView.context)
        baseWrapper.useDefaultSelectIcon = false
        baseWrapper.selectView = selectView
        baseWrapper.selectViewContainer.addView(selectView)
        baseWrapper.selectViewContainer.visibility = View.VISIBLE
        baseWrapper.defaultSelectIcon.visibility = View.GONE
    }

    init {
        if(itemView is ViewGroup) {
            // The wrapper's root is added only when the item view is a ViewGroup.
            itemView.addView(creditPayWrapper.mRootView)
        }
    }

}

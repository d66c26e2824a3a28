/*
 * Binds two text views of the amount layout and fills them from amount strings, keeping the
 * crossed price hidden when it adds nothing.
 */
package com.android.ttcjpaysdk.thirdparty.view.wrapper

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.android.ttcjpaysdk.base.framework.BaseWrapper
import com.android.ttcjpaysdk.base.ktextension.viewGone
import com.android.ttcjpaysdk.base.ktextension.viewVisible

/**
 * The pay amount of a cashier page: the amount to pay ("¥" and the amount) and, when there is a
 * discount, the former price crossed out beside it.
 */
class CJAmountViewWrapper(view: View) : BaseWrapper(view) {
    private val amountView: TextView = view.findViewById(R.id.cj_pay_unify_amount_text)
    private val crossedPriceView: TextView = view.findViewById(R.id.cj_pay_unify_crossed_price_text)

    init {
        // Strike-through is OR-ed into the existing paint flags once, so the flags already set on
        // the view are kept.
        crossedPriceView.paintFlags = crossedPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    /** Shows [amount] to pay; an empty [crossedPrice] (or one equal to the amount) hides the crossed price. */
    fun updatePriceInfoDisplay(crossedPrice: String, amount: String) {
        amountView.text = "¥$amount"
        // Compares strings, not numbers: crossedPrice "10.00" with amount "10.00" hides the view,
        // but "10" against "10.00" still shows ¥10 crossed out.
        if (crossedPrice.isEmpty() || crossedPrice == amount) {
            crossedPriceView.viewGone()
        } else {
            crossedPriceView.text = "¥$crossedPrice"
            crossedPriceView.viewVisible()
        }
    }
}

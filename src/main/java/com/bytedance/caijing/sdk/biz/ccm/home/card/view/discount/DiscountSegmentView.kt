package com.bytedance.caijing.sdk.biz.ccm.home.card.view.discount

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bytedance.caijing.sdk.biz.ccm.home.card.model.DiscountSegmentItem

/**
 * One step of the discount bar: how far the month's total has come through its span of amounts,
 * its discount, and its upper amount.
 */
class DiscountSegmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val discountText = TextView(context).apply { gravity = Gravity.CENTER }
    val progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    val amountText = TextView(context).apply { gravity = Gravity.END }

    init {
        orientation = VERTICAL
        addView(discountText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(progress, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(amountText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Amounts are in cents; the upper amount shows in yuan. */
    fun showDiscount(item: DiscountSegmentItem) {
        discountText.text = item.discount
        val span = item.end - item.start
        val done = (item.total - item.start).coerceIn(0L, span)
        progress.progress = if (span > 0) (done * 100 / span).toInt() else 100
        amountText.text = (item.end / 100).toString()
        // A reached step is drawn strong; the last one stays muted while the total is below it.
        discountText.setTextColor(if (item.total >= item.end || !(item.lastStyle && item.maxStyle)) Color.BLACK else Color.GRAY)
    }
}

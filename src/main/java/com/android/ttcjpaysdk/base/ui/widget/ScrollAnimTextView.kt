/*
 * Only one roll runs at a time. Each call cancels any roll still running, so two animators never
 * write the text at once.
 */
package com.android.ttcjpaysdk.base.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal

/**
 * An amount text that rolls to a new value: [setTextAnim] counts from the number shown to the new
 * one (two decimals) over 300 ms and ends on the new text as given; text that is no number is set
 * at once. [setTextWithoutAnim] sets the text at once.
 */
class ScrollAnimTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private var animator: ValueAnimator? = null

    fun setTextWithoutAnim(value: String) {
        animator?.cancel()
        text = value
    }

    fun setTextAnim(value: String) {
        animator?.cancel()
        val from = text?.toString()?.toBigDecimalOrNull()
        val to = value.toBigDecimalOrNull()
        // compareTo ignores scale, so "1.0" and "1.00" count as equal and the new text is set
        // without a roll.
        if (from == null || to == null || from.compareTo(to) == 0) {
            text = value
            return
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener {
                val f = it.animatedValue as Float
                // Each frame interpolates linearly. Rolling 10 to 20 shows "12.50" at f = 0.25,
                // since 10 + 10 × 0.25 = 12.5. The frame at f = 1 shows value exactly as given, so
                // "20" ends as "20" and not "20.00".
                text = if (f >= 1f) value else from.add(to.subtract(from).multiply(BigDecimal(f.toDouble())))
                    .setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
            }
            start()
        }
    }
}

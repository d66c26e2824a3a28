/*
 * A LinearLayout that inflates a row with a label and an arrow and switches it between two states.
 * Folded shows caller text with a downward arrow; expanded shows a fixed string resource with an
 * upward arrow. `folded` is the single state flag, and `expanded` just mirrors it. `currentText`
 * keeps the last caller text so that folding again can put it back on the label.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.customView

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class CJPayMethodFoldView(context: Context) :  LinearLayout(context){

    val foldTextView: TextView
    val foldArrowView: ImageView

    var folded: Boolean = true
    /** The list shows every method (the fold row then offers to fold). */
    var expanded: Boolean
        get() = !folded
        set(value) { folded = !value }
    val expandText: String get() = context.getString(R.string.cj_pay_pay_up)
    /**
     * Last caller text; setFold(true) restores it to the label.
     */
    private var currentText = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.cj_pay_view_method_fold_view, this, true)
        foldTextView = findViewById(R.id.cj_pay_method_fold_text)
        foldArrowView = findViewById(R.id.cj_pay_method_fold_arrow)
    }

    fun setFoldText(text: String) {
        currentText = text
        // While expanded, the label keeps the fixed resource string, so new text is only stored
        // here and appears on the next setFold(true).
        if (folded) {
            foldTextView.text = text
        }
    }

    fun setFold(fold: Boolean) {
        folded = fold
        if (fold) {
            foldTextView.text = currentText
            foldArrowView.setImageResource(R.drawable.cj_pay_icon_downward_arrow)
        } else {
            foldTextView.text = context.getString(R.string.cj_pay_pay_up)
            foldArrowView.setImageResource(R.drawable.cj_pay_icon_upward_arrow)
        }
    }

    fun setTextAndExpend(text: String) {
        currentText = text
        folded = false
        foldTextView.text = context.getString(R.string.cj_pay_pay_up)
        foldArrowView.setImageResource(R.drawable.cj_pay_icon_direction_up_2)
    }


}

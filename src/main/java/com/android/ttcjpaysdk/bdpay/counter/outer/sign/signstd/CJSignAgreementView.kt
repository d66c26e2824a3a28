/*
 * A horizontal row of a circle check box and a text view, found again through helper lookups. Taps
 * on the box go to a click listener built for it. interceptSign blocks the sign, with an optional
 * toast, while the box is unticked.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.theme.widget.CJPayCircleCheckBox
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils

/**
 * The agreement line of a standard sign page: a check box and the agreement text. The sign goes on
 * only once the box is ticked ([interceptSign]); [onCheckChanged] hears every change.
 */
class CJSignAgreementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var onCheckChanged: ((Boolean) -> Unit)? = null

    /** The toast shown when the sign is tried before the box is ticked. */
    var uncheckedTip: String = ""

    init {
        orientation = HORIZONTAL
        addView(CJPayCircleCheckBox(context).apply { id = R.id.vw })
        addView(TextView(context).apply { id = R.id.vx })
        // When the lookup finds no box, no click handling is set and getChecked reads false, so
        // interceptSign then blocks.
        val checkBox = CJSignAgreementViewAgreementCb(this).invoke()
        if (checkBox != null) {
            val onClick = CJSignAgreementViewCheckClickListener(this, checkBox)
            checkBox.setOnClickListener { onClick(checkBox) }
        }
    }

    fun setAgreementText(text: CharSequence?) {
        CJSignAgreementViewAgreementTv(this).invoke()?.text = text
    }

    fun getChecked(): Boolean = CJSignAgreementViewAgreementCb(this).invoke()?.isChecked ?: false

    fun setChecked(checked: Boolean) {
        CJSignAgreementViewAgreementCb(this).invoke()?.isChecked = checked
    }

    /** True (and a tip) when the box is not ticked, so the sign must wait. */
    fun interceptSign(): Boolean {
        // A ticked box lets the sign through; an unticked one blocks it, with a toast only when a
        // tip is set.
        if (getChecked()) return false
        if (uncheckedTip.isNotEmpty()) CJPayBasicUtils.displayToast(context, uncheckedTip)
        return true
    }
}

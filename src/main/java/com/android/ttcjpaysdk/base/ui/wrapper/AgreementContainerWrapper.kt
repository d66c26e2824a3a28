/*
 * Binds an agreement row found under a root view and keeps the checked state on the checkbox view
 * itself, mirrored in its selected flag. The constructor applies the default state before it
 * installs the toggle listener. The link's listener is set separately, through
 * setJumpClickListener.
 */
package com.android.ttcjpaysdk.base.ui.wrapper

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.ttcjpaysdk.base.R

/**
 * Agreement row: a checkbox, the lead-in text and the agreement link. The checkbox keeps its state in
 * its tag, 1 checked and 0 not; a tap on the checkbox or on the lead-in text toggles it, a tap on the
 * link goes to the jump listener.
 */
class AgreementContainerWrapper(rootView: View, defaultChoose: Boolean) {
    /**
     * Any of these views may be missing from the layout. Every use is null-aware, so a row without
     * a checkbox always reads as unchecked.
     */
    @JvmField val mAgreementCheckboxView: ImageView? = rootView.findViewById(R.id.cj_pay_agreement_checkbox)
    @JvmField val mAgreementContentView: TextView? = rootView.findViewById(R.id.cj_pay_agreement_content)
    @JvmField val mAgreementExtraTextView: TextView? = rootView.findViewById(R.id.cj_pay_agreement_extra_text)

    init {
        setChecked(defaultChoose)
        val toggle = View.OnClickListener { setChecked(!isChecked) }
        mAgreementCheckboxView?.setOnClickListener(toggle)
        mAgreementContentView?.setOnClickListener(toggle)
    }

    val isChecked: Boolean
        get() = mAgreementCheckboxView?.tag == 1

    fun setChecked(checked: Boolean) {
        mAgreementCheckboxView?.tag = if (checked) 1 else 0
        mAgreementCheckboxView?.isSelected = checked
    }

    fun setJumpClickListener(listener: View.OnClickListener) {
        mAgreementExtraTextView?.setOnClickListener(listener)
    }
}

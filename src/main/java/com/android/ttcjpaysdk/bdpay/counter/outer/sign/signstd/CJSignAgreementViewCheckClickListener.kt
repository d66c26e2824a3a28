/*
 * Handles clicks on the agreement check box. It toggles the clicked box, then passes the checked
 * state read from cb to the view's onCheckChanged callback, if one is set.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import com.android.ttcjpaysdk.base.theme.widget.CJPayCircleCheckBox

class CJSignAgreementViewCheckClickListener(val view: CJSignAgreementView, val cb: CJPayCircleCheckBox): (CJPayCircleCheckBox) -> Unit {
    override fun invoke(checkBox: CJPayCircleCheckBox) {
        checkBox.changeCheckStatus()
        view.onCheckChanged?.invoke(cb.getCheckBox().isChecked)
    }
}
